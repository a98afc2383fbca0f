// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context given at start-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize; null before it has run. */
    public static Context getApplicationContext() {
        // The real SDK throws here before initialisation.
        return applicationContext;
    }
}
