// Stand-in for Facebook Audience Network's banner AdView: a placeholder box naming its placement id once loaded.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.AdPlaceholder;

/**
 * loadAd reports on the main looper: with a placement id the view becomes the placeholder box
 * and onAdLoaded follows, without one onError. A tap on the loaded box reports onAdClicked.
 */
public class AdView extends TextView implements Ad {

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Drops the listener, so a load still under way reports nothing. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id loads here, while the real network can still report no fill.
                loaded = !TextUtils.isEmpty(placementId);
                if (loaded) {
                    AdPlaceholder.paint(AdView.this, placementId, Placeholder.COLOR);
                }
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_PLACEMENT);
                }
            }
        });
    }
}
