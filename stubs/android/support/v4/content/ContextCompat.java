// Stand-in for the support library's ContextCompat: built on Context.getColor (API 23).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
