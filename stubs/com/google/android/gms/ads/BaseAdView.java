// Part of the Google Mobile Ads stand-in: the view behind AdView and NativeExpressAdView, a box that loads a placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import standin.AdPlaceholder;

/**
 * loadAd reports on the main looper: with a unit id the view becomes the placeholder box and
 * onAdLoaded follows, without one onAdFailedToLoad. A tap on a loaded view reports onAdOpened,
 * then onAdLeftApplication, as the old API did when an ad opened the browser. The view measures
 * to its AdSize, whatever layout params it is placed with (a width of -1 takes the parent's).
 */
class BaseAdView extends TextView {

    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private boolean loaded;

    BaseAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize != null && adSize.width > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (adSize.width * density), MeasureSpec.EXACTLY);
        }
        if (adSize != null && adSize.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (adSize.height * density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Drops the listener, so a load still under way reports nothing. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id fails through the listener here; the real SDK throws
                // IllegalStateException when loadAd runs before the unit id and size are set.
                if (TextUtils.isEmpty(adUnitId)) {
                    loaded = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(Placeholder.ERROR_NO_UNIT_ID);
                    }
                    return;
                }
                loaded = true;
                AdPlaceholder.paint(BaseAdView.this, adUnitId, Placeholder.COLOR);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
