// Stand-in for Facebook Audience Network's AdChoicesView: a small solid 16 dp square beside a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdChoicesView extends View {

    /**
     * nativeAd and expandable are ignored here.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setBackgroundColor(Placeholder.COLOR);
    }
}
