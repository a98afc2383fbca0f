// Part of the ad stand-ins (Google Mobile Ads, Facebook Audience Network): the placeholder a loaded ad
// shows, a solid box in the network's colour naming its unit or placement id.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdPlaceholder {

    private AdPlaceholder() {
    }

    public static void paint(TextView box, String id, int color) {
        box.setBackgroundColor(color);
        box.setTextColor(0xFFFFFFFF);
        box.setGravity(Gravity.CENTER);
        box.setText(id);
    }

    /** A dialog holding a full-width box of 300 dp naming the id; a tap on the box calls onClick. */
    public static Dialog dialog(Context context, String id, int color, View.OnClickListener onClick) {
        TextView box = new TextView(context);
        paint(box, id, color);
        box.setOnClickListener(onClick);
        int height = (int) (300 * context.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return dialog;
    }
}
