/*
 * Shows one Facebook native ad at a time inside an inflated gallery layout held in a
 * MyFrameLayout, and lets the user cycle to a fresh ad with a next button. loadConfig pulls the
 * enable flag and placement ID from AdAppHelper's config and has to run before loadAd, because an
 * empty placement ID makes loadAd do nothing. loadAd replaces any earlier NativeAd and requests a
 * new one. Its listener fills the layout's views on success, and on both success and error it
 * swaps the progress bar back to the next button. Outcomes go to the optional AdCallback and are
 * logged to two event sinks.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.R;
import com.bestgo.adsplugin.ads.MyFrameLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView {
    private String placementId = "";
    private Context context;
    private MyFrameLayout container;
    private boolean adEnabled;
    /**
     * Start time of the latest request, used with loading to throttle repeat calls.
     */
    private long lastLoadTime;
    private boolean adLoaded;
    private View progressBar;
    private View nextButton;
    private AdCallback listener;
    private NativeAd nativeAd;
    /**
     * True from request until onError or onAdLoaded; a request still pending after
     * AdAppHelper.mediumDelayMs no longer blocks a new one.
     */
    private boolean loading;

    /**
     * The layout is inflated here, but no ad is requested until loadConfig and loadAd are called.
     */
    public NativeAdView(Context context) {
        this.context = context;
        container = new MyFrameLayout(context);
        initViews();
    }

    public void loadConfig() {
        GameConfig config = AdAppHelper.getInstance(context).getAdConfig();
        adEnabled = config.textConfig.enabled == 1;
        placementId = config.textConfig.placementId;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    private void initViews() {
        // Inflated without attaching, so it can be added with explicit centered, full-width
        // params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.native_gallery_layout, container, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        container.addView(itemView, params);
        progressBar = container.findViewById(R.id.ads_plugin_pb);
        progressBar.setVisibility(View.GONE);
        nextButton = container.findViewById(R.id.ads_plugin_native_next);
        // Each tap requests a new ad and shows the spinner until the listener calls
        // showNextButton.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
                progressBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }
        });
    }

    private void showNextButton() {
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    public View getContainer() {
        return container;
    }

    /**
     * Returns silently, with no callback, when there is no placement ID, when ads are disabled, or
     * when throttled.
     */
    public void loadAd() {
        if (TextUtils.isEmpty(placementId))
            return;
        // Example: a call 500 ms after a still-pending request is dropped if mediumDelayMs is
        // larger. Once that delay has passed, the pending request is abandoned and replaced.
        if (loading) {
            if (System.currentTimeMillis() - lastLoadTime < AdAppHelper.mediumDelayMs) {
                return;
            }
        }
        if (!adEnabled)
            return;
        loading = true;
        lastLoadTime = System.currentTimeMillis();
        // Only one NativeAd is held, so the earlier one is destroyed before its reference is
        // overwritten.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing loading lets the next tap request again straight away, without waiting
                // for the throttle window.
                loading = false;
                adLoaded = false;
                showNextButton();
                if (listener != null) {
                    listener.onFailed(new AdEvent(10), 0, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The button comes back on success too, so the user can always ask for another ad.
                showNextButton();
                EventTracker.getInstance(context).logEvent("ADSDK_广告位", placementId, "加载成功");
                AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", placementId, "加载成功");
                adLoaded = true;
                loading = false;
                // Unregister last ad
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                // Each view may be missing from the layout, which is why each one is null-checked
                // before it is filled.
                View adUnit = container.findViewById(R.id.ads_plugin_native_ad_unit);
                ImageView adIcon = (ImageView) container.findViewById(R.id.ads_plugin_native_ad_icon);
                TextView adTitle = (TextView) container.findViewById(R.id.ads_plugin_native_ad_title);
                MediaView adMedia = (MediaView) container.findViewById(R.id.ads_plugin_native_ad_media);
                TextView adBody = (TextView) container.findViewById(R.id.ads_plugin_native_ad_body);
                Button adCallToAction = (Button) container.findViewById(R.id.ads_plugin_native_ad_call_to_action);

                // Only these four views forward taps to the ad; the icon and AdChoices area are
                // not in the list.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adMedia);
                clickableViews.add(adBody);
                clickableViews.add(adCallToAction);
                // The container is passed as the ad's root view, so impressions are tracked
                // against the whole layout.
                nativeAd.registerViewForInteraction(container, clickableViews);
                if (adTitle != null)
                    adTitle.setText(nativeAd.getAdTitle());
                if (adBody != null)
                    adBody.setText(nativeAd.getAdBody());

                if (adCallToAction != null)
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                // The icon is downloaded asynchronously only when both the view and the ad's image
                // exist.
                if (adIcon != null && adIconImage != null)
                    NativeAd.downloadAndDisplayImage(adIconImage, adIcon);

                if (adMedia != null)
                    adMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = (LinearLayout) container.findViewById(R.id.ads_plugin_ad_choices_container);
                if (adChoicesContainer != null) {
                    // Cleared first so repeated loads don't stack several AdChoices badges.
                    adChoicesContainer.removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                // The callback runs only after the views are filled, so a listener sees the ad
                // already on screen.
                if (listener != null) {
                    listener.onLoaded(new AdEvent(10), 0);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventTracker.getInstance(context).logEvent("ADSDK_广告位", placementId, "点击");
                AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", placementId, "点击");
                if (listener != null) {
                    listener.onClicked(new AdEvent(10), 0);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
        // Each request, success and click is logged identically to both EventTracker and the
        // helper's event logger.
        EventTracker.getInstance(context).logEvent("ADSDK_广告位", placementId, "请求");
        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", placementId, "请求");
    }
}
