// Stand-in for Google Mobile Ads' InterstitialAd (old API): loads when it has a unit id; show() opens a dialog holding a placeholder box.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import standin.AdPlaceholder;
import standin.FrontActivity;

/**
 * loadAd reports on the main looper: onAdLoaded with a unit id, onAdFailedToLoad without one.
 * show() on a loaded ad opens a Dialog on the app's resumed activity (the ad's own screen on a
 * device) and reports onAdOpened; a tap on the box reports onAdLeftApplication; dismissing the
 * dialog reports onAdClosed. A shown ad is no longer loaded.
 */
public final class InterstitialAd {

    private final FrontActivity frontActivity;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        frontActivity = new FrontActivity(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id fails through the listener here; the real SDK throws
                // IllegalStateException when loadAd runs before the unit id is set.
                loaded = !TextUtils.isEmpty(adUnitId);
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(Placeholder.ERROR_NO_UNIT_ID);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = AdPlaceholder.dialog(frontActivity.get(), adUnitId, Placeholder.COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
