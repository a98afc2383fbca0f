// Part of the Facebook Audience Network stand-in: the colour of its placeholders (standin.AdPlaceholder) and the main-looper post.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class Placeholder {

    static final int COLOR = 0xFF3F51B5;

    private Placeholder() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
