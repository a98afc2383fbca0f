// Stand-in for the support library's SwipeRefreshLayout: a FrameLayout that fires its listener on a pull and shows a ProgressBar.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * How far the finger must travel down from where it touched before a release refreshes.
     */
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final int touchSlop;
    private final int triggerDistance;
    private final ProgressBar progressBar;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density);
        // The spinner is only added on the first refresh, so it comes after the content child
        // from the layout file and is drawn above it.
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The spinner has one color, so it takes the first one given.
     */
    public void setColorSchemeColors(int... colors) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    /**
     * Shows or hides the spinner. Setting it from code does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            if (progressBar.getParent() == null) {
                int size = (int) (40 * getResources().getDisplayMetrics().density);
                LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                params.topMargin = size / 2;
                addView(progressBar, params);
            }
            progressBar.bringToFront();
            // The spinner appears only after release; the library's spinner follows the finger
            // during the pull.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * While the child can scroll up, a downward move scrolls the child instead of pulling.
     */
    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    /**
     * Starts a pull once the finger has moved down past the touch slop with the child at its top.
     */
    private void checkPullStart(float y) {
        if (!pulling && y - downY > touchSlop && !canChildScrollUp()) {
            pulling = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Unlike the library, a disabled layout still pulls; isEnabled is not checked.
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        // Once a pull starts the child gets a cancel and the rest of the gesture comes here.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; keeping it lets this layout see the pull.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                boolean release = pulling && ev.getY() - downY >= triggerDistance;
                pulling = false;
                if (release) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return true;
    }
}
