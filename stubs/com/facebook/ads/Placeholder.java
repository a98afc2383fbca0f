// Part of the Facebook Audience Network stand-in: the placeholder an ad shows, a solid box naming its placement id, and the main-looper post.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class Placeholder {

    static final int COLOR = 0xFF3F51B5;

    private Placeholder() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void paint(TextView box, String placementId) {
        box.setBackgroundColor(COLOR);
        box.setTextColor(0xFFFFFFFF);
        box.setGravity(Gravity.CENTER);
        box.setText(placementId);
    }

    /** A dialog holding a full-width box of 300 dp naming the placement id; a tap on the box calls onClick. */
    static Dialog dialog(Context context, String placementId, View.OnClickListener onClick) {
        TextView box = new TextView(context);
        paint(box, placementId);
        box.setOnClickListener(onClick);
        int height = (int) (300 * context.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return dialog;
    }
}
