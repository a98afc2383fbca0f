// Stand-in for Facebook Audience Network's InterstitialAd: loads when it has a placement id; show() opens a dialog holding a placeholder box.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import standin.AdPlaceholder;
import standin.FrontActivity;

/**
 * loadAd reports on the main looper: onAdLoaded with a placement id, onError without one.
 * show() on a loaded ad opens a Dialog on the app's resumed activity (the ad's own screen on a
 * device) and reports onInterstitialDisplayed, then onLoggingImpression; a tap on the box reports
 * onAdClicked; dismissing the dialog reports onInterstitialDismissed. A shown ad is no longer
 * loaded.
 */
public class InterstitialAd implements Ad {

    private final FrontActivity frontActivity;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.frontActivity = new FrontActivity(context);
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id loads here, while the real network can still report no fill.
                loaded = !TextUtils.isEmpty(placementId);
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_PLACEMENT);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns nothing here, while the real show() returns a boolean.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = AdPlaceholder.dialog(frontActivity.get(), placementId, Placeholder.COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(InterstitialAd.this);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(InterstitialAd.this);
            adListener.onLoggingImpression(InterstitialAd.this);
        }
    }
}
