// Stand-in for Facebook Audience Network's InterstitialAd: loads when it has a placement id; show() opens a dialog holding a placeholder box.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * loadAd reports on the main looper: onAdLoaded with a placement id, onError without one.
 * show() on a loaded ad opens a Dialog and reports onInterstitialDisplayed, then
 * onLoggingImpression; a tap on the box reports onAdClicked; dismissing the dialog reports
 * onInterstitialDismissed. A shown ad is no longer loaded. The Dialog needs a context that can
 * show windows (an Activity on a device).
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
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

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = Placeholder.dialog(context, placementId, v -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
        dialog.setOnDismissListener(d -> {
            if (adListener != null) {
                adListener.onInterstitialDismissed(this);
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        }
    }
}
