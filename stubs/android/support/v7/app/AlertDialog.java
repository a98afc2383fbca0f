// Stand-in for the support library's v7 AlertDialog: only its Builder, the framework AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * create() gives a framework AlertDialog, not this class.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
