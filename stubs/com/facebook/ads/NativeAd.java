// Stand-in for Facebook Audience Network's NativeAd (4.x): loads when it has a placement id; its texts and icon are derived from that id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAd reports on the main looper: onAdLoaded with a placement id, onError without one.
 * registerViewForInteraction makes the given views report a tap through onAdClicked and reports
 * onLoggingImpression (once per ad, posted on the main looper); unregisterView takes the taps
 * back; destroy also drops the listener.
 */
public class NativeAd implements Ad {

    /** The ad's icon: a solid colour. */
    public static class Image {

        final int color;

        Image(int color) {
            this.color = color;
        }
    }

    final String placementId;
    private AdListener adListener;
    private final List<View> registeredViews = new ArrayList<>();
    private final List<Boolean> wasClickable = new ArrayList<>();
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(NativeAd.this, AdError.NO_PLACEMENT);
                } else {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "Placeholder ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        // Always "Open" here; the real SDK returns the call-to-action text the ad was served with.
        return "Open";
    }

    public Image getAdIcon() {
        return new Image(Placeholder.COLOR);
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.color));
    }

    /** The view and every view inside it report taps. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registerTree(view);
        logImpression();
    }

    /** Only the listed views report taps; null entries are skipped. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            if (v != null) {
                register(v);
            }
        }
        logImpression();
    }

    public void unregisterView() {
        for (int i = 0; i < registeredViews.size(); i++) {
            registeredViews.get(i).setOnClickListener(null);
            registeredViews.get(i).setClickable(wasClickable.get(i));
        }
        registeredViews.clear();
        wasClickable.clear();
    }

    public void destroy() {
        unregisterView();
        adListener = null;
    }

    private void registerTree(View view) {
        register(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                registerTree(group.getChildAt(i));
            }
        }
    }

    private void register(View view) {
        wasClickable.add(view.isClickable());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
        registeredViews.add(view);
    }

    private void logImpression() {
        if (impressionLogged) {
            return;
        }
        impressionLogged = true;
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }
}
