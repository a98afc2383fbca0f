package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container that the ad code inflates a native ad into and hands out to the screens.
 */
public class MyFrameLayout extends FrameLayout {

    /**
     * The ad code inflates native ads into this and hands it to the screens as a plain
     * FrameLayout.
     */
    public MyFrameLayout(Context context) {
        super(context);
    }
}
