// Stand-in for Facebook Audience Network's banner AdView: a placeholder box naming its placement id once loaded.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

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
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (loaded) {
                Placeholder.paint(this, placementId);
            }
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_PLACEMENT);
            }
        });
    }
}
