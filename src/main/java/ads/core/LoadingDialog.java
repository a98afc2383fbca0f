/*
 * Shows a DotRingView in an untitled, transparent, non-cancelable dialog and animates it. show
 * starts a step that reposts itself and calls advance with a rising counter every 80 ms. dismiss
 * stops that step before the dialog closes.
 */
package ads.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;

/**
 * A modal spinner: a DotRingView whose colours turn while the dialog is showing.
 */
public class LoadingDialog extends Dialog {

    private static final int DOT_COUNT = 12;
    private static final long STEP_MS = 80;

    private final DotRingView ringView;
    /**
     * Bound to the looper of the thread that builds the dialog, and each step runs on that thread.
     */
    private final Handler handler = new Handler();
    private int progress;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Passes the counter before incrementing it, so the first step advances with 0.
            ringView.advance(progress++);
            handler.postDelayed(this, STEP_MS);
        }
    };

    private LoadingDialog(Context context, DotRingView ringView) {
        super(context);
        this.ringView = ringView;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ringView);
        // Back presses and touches outside the dialog do not close it; only dismiss does.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        handler.post(step);
    }

    @Override
    public void dismiss() {
        // Removing the step first keeps it from reposting after the dialog is gone.
        handler.removeCallbacks(step);
        super.dismiss();
    }

    public static class Builder {
        private final Context context;
        private int size = 100;
        private int color = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /** The ring's side in dp. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public LoadingDialog build() {
            // Converts the dp size to pixels: size 100 at density 2 gives 200, so the ring gets
            // 25f from px / 8f and 12 from the integer division px / 16.
            int px = (int) (size * context.getResources().getDisplayMetrics().density);
            DotRingView ring = new DotRingView(context, px, backgroundColor, 0.9f, px / 8f, px / 16,
                    DOT_COUNT, 1f, 0.4f, 0.8f, color, backgroundColor, null, 0, color, 1f, 0, false);
            return new LoadingDialog(context, ring);
        }
    }
}
