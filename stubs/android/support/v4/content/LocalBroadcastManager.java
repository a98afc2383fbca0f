// Stand-in for the support library's LocalBroadcastManager: Context.sendBroadcast limited to this app's package.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends a copy of the intent to the receivers this app has registered for its action.
     */
    public void sendBroadcast(Intent intent) {
        Intent local = new Intent(intent);
        local.setPackage(appContext.getPackageName());
        // System broadcast here; the library dispatches within the process.
        appContext.sendBroadcast(local);
    }
}
