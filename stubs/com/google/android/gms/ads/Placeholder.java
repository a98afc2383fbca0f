// Part of the Google Mobile Ads stand-in: draws the placeholder that a loaded ad shows, a solid box naming its unit id.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class Placeholder {

    static final int COLOR = 0xFF607D8B;

    /** Error code reported when loadAd runs without a unit id (the old API's ERROR_CODE_INVALID_REQUEST). */
    static final int ERROR_NO_UNIT_ID = 1;

    private Placeholder() {
    }

    static void paint(TextView box, String unitId) {
        box.setBackgroundColor(COLOR);
        box.setTextColor(0xFFFFFFFF);
        box.setGravity(Gravity.CENTER);
        box.setText(unitId);
    }

    /** A dialog holding a full-width box of 300 dp naming the unit id; a tap on the box calls onClick. */
    static Dialog dialog(Context context, String unitId, View.OnClickListener onClick) {
        TextView box = new TextView(context);
        paint(box, unitId);
        box.setOnClickListener(onClick);
        int height = (int) (300 * context.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return dialog;
    }
}
