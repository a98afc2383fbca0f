// Part of the Google Mobile Ads stand-in: the view behind AdView and NativeExpressAdView, a box that loads a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * loadAd reports on the main looper: with a unit id the view becomes the placeholder box and
 * onAdLoaded follows, without one onAdFailedToLoad. A tap on a loaded view reports onAdOpened,
 * then onAdLeftApplication, as the old API did when an ad opened the browser.
 */
class BaseAdView extends TextView {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    BaseAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdOpened();
                adListener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width > 0 ? (int) (adSize.width * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = adSize.height > 0 ? (int) (adSize.height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                loaded = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(Placeholder.ERROR_NO_UNIT_ID);
                }
                return;
            }
            loaded = true;
            Placeholder.paint(this, adUnitId);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
