// Stand-in for Facebook Audience Network's MediaView: the ad's cover, a placeholder box naming the native ad's placement id.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import standin.AdPlaceholder;

public class MediaView extends TextView {

    /** Used when a layout inflates it. */
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        AdPlaceholder.paint(this, nativeAd.placementId, Placeholder.COLOR);
    }
}
