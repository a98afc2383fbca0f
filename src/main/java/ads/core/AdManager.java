/*
 * Loads and shows Google Mobile Ads units described by the GameConfig from AdAppHelper: one top
 * banner, an array of interstitial slots, and an array of slots that each pair a sized banner
 * AdView with a native express view. The constructor and refreshConfig build those arrays from the
 * config. Each load method requests its unit only when its enable flag is set, its unit id is
 * non-empty, it is not yet loaded, and no request of its own has been pending for less than
 * mediumDelayMs. SDK listeners update the slot flags, forward results to the optional AdCallback
 * with AdEvent kinds 1 to 4, and log each step.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdManager {

    private Context context;
    private String adUnitId;
    /**
     * Top banner state: bannerLoaded blocks new requests once a load succeeds, and bannerLoading
     * together with lastLoadTime (the request time) suppresses repeat requests for mediumDelayMs.
     */
    private boolean bannerLoaded;
    private boolean bannerLoading;
    private long lastLoadTime;
    /**
     * May be null; every notification checks it before calling.
     */
    private AdCallback callback;

    /**
     * These four flags start false, so nothing loads until the matching setter enables it; they
     * are read only when a request would start, and views already loaded stay in place.
     */
    private boolean topBannerEnabled;
    private boolean bannerSlotsEnabled;
    private boolean nativeEnabled;
    private boolean interstitialEnabled;

    /**
     * Per-unit interstitial state: lastRequestTime marks when a request was sent, lastLoadTime
     * when it finished and starts the hourMs freshness window, and failCount limits automatic
     * retries.
     */
    class InterstitialSlot {
        public String adUnitId;
        public boolean loaded;
        public boolean loading;
        public long lastRequestTime;
        public InterstitialAd interstitialAd;
        public int failCount;
        public long lastLoadTime;

        private InterstitialSlot() {
        }
    }

    private InterstitialSlot[] interstitialSlots;

    /**
     * One slot pairs a banner (adUnitId, adView, loading, bannerLoadedFlag, lastLoadTime as
     * request time) with a native view (nativeUnitId, nativeView, nativeLoading, nativeLoaded,
     * lastRequestTime); both use the same width and height.
     */
    class BannerSlot {
        private String adUnitId;
        public NativeExpressAdView nativeView;
        private String nativeUnitId;
        private int width;
        private int height;
        private AdView adView;
        private long lastLoadTime;
        private boolean bannerLoadedFlag;
        private boolean nativeLoaded;
        private boolean loading;
        private boolean nativeLoading;
        private long lastRequestTime;

        /**
         * True while a ViewPollTask chain for this slot is scheduled.
         */
        private boolean refreshPending;

        private BannerSlot() {
        }
    }

    private BannerSlot[] bannerSlots;
    /**
     * Created lazily by loadTopBanner and reused; refreshConfig destroys it and sets it to null
     * when the top unit id changes.
     */
    private AdView bannerView;

    /**
     * Reads the config once. When a section's count is zero or its items are null, that array
     * stays null, and every accessor below treats null as having no slots. Items must hold at
     * least count entries, or indexing them throws.
     */
    public AdManager(Context context) {
        this.context = context;

        GameConfig config = AdAppHelper.getInstance(context).getAdConfig();
        // This must be set before the slot loop, because bannerUnitId falls back to this field.
        adUnitId = config.entryConfig.adUnitId;

        if (config.interstitialConfig.count > 0 && config.interstitialConfig.items != null) {
            interstitialSlots = new InterstitialSlot[config.interstitialConfig.count];
            for (int i = 0; i < interstitialSlots.length; i++) {
                interstitialSlots[i] = new InterstitialSlot();
                interstitialSlots[i].adUnitId = config.interstitialConfig.items[i].adUnitId;
            }
        }

        if (config.nativeConfig.count > 0 && config.nativeConfig.items != null) {
            bannerSlots = new BannerSlot[config.nativeConfig.count];

            for (int i = 0; i < bannerSlots.length; i++) {
                bannerSlots[i] = new BannerSlot();
                bannerSlots[i].adUnitId = bannerUnitId(config, i);

                bannerSlots[i].nativeUnitId = config.nativeConfig.items[i].adUnitId;
                bannerSlots[i].width = config.nativeConfig.items[i].width;
                bannerSlots[i].height = config.nativeConfig.items[i].height;
            }
        }
    }

    public void refreshConfig() {
        GameConfig config = AdAppHelper.getInstance(context).getAdConfig();

        // Resetting the top banner only on a changed id keeps a loaded banner across refreshes; a
        // new id destroys the old view so the next load builds one for the new unit.
        if (!adUnitId.equals(config.entryConfig.adUnitId)) {
            adUnitId = config.entryConfig.adUnitId;
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = null;
            bannerLoaded = false;
            bannerLoading = false;
        }

        // A config with no interstitial section leaves the current slots and their loaded ads as
        // they are.
        if (config.interstitialConfig.count > 0 && config.interstitialConfig.items != null) {
            // A config that had no interstitial slots before gets them built here.
            if (interstitialSlots == null || interstitialSlots.length != config.interstitialConfig.count) {
                // A count change discards every slot, including loaded ads, without comparing ids.
                interstitialSlots = new InterstitialSlot[config.interstitialConfig.count];
                for (int i = 0; i < interstitialSlots.length; i++) {
                    interstitialSlots[i] = new InterstitialSlot();
                    interstitialSlots[i].adUnitId = config.interstitialConfig.items[i].adUnitId;
                }
            } else {
                // With the count unchanged, a slot whose id matches keeps its InterstitialAd and
                // its loaded state. Only a slot whose unit id changed restarts empty.
                for (int i = 0; i < interstitialSlots.length; i++) {
                    if (!interstitialSlots[i].adUnitId.equals(config.interstitialConfig.items[i].adUnitId)) {
                        interstitialSlots[i] = new InterstitialSlot();
                        interstitialSlots[i].adUnitId = config.interstitialConfig.items[i].adUnitId;
                    }
                }
            }
        }

        if (config.nativeConfig.count > 0 && config.nativeConfig.items != null) {
            // Same as above: missing bannerSlots are built, and a count change rebuilds every slot
            // and drops all loaded views.
            if (bannerSlots == null || bannerSlots.length != config.nativeConfig.count) {
                bannerSlots = new BannerSlot[config.nativeConfig.count];
                for (int i = 0; i < bannerSlots.length; i++) {
                    bannerSlots[i] = new BannerSlot();
                    bannerSlots[i].adUnitId = bannerUnitId(config, i);

                    bannerSlots[i].nativeUnitId = config.nativeConfig.items[i].adUnitId;
                    bannerSlots[i].width = config.nativeConfig.items[i].width;
                    bannerSlots[i].height = config.nativeConfig.items[i].height;
                }
            } else {
                for (int i = 0; i < bannerSlots.length; i++) {
                    // A slot is replaced, its views destroyed, when its native or banner unit
                    // changes (a slot without a banner entry takes the top banner id, which may
                    // have changed above); a changed size alone keeps the old slot.
                    if (!bannerSlots[i].nativeUnitId.equals(config.nativeConfig.items[i].adUnitId)
                            || !bannerSlots[i].adUnitId.equals(bannerUnitId(config, i))) {
                        if (bannerSlots[i].adView != null) {
                            bannerSlots[i].adView.destroy();
                        }
                        if (bannerSlots[i].nativeView != null) {
                            bannerSlots[i].nativeView.destroy();
                        }

                        bannerSlots[i] = new BannerSlot();
                        bannerSlots[i].adUnitId = bannerUnitId(config, i);

                        bannerSlots[i].nativeUnitId = config.nativeConfig.items[i].adUnitId;
                        bannerSlots[i].width = config.nativeConfig.items[i].width;
                        bannerSlots[i].height = config.nativeConfig.items[i].height;
                    }
                }
            }
        }
    }

    /**
     * The banner unit of a slot: its own banner entry's, or, for a slot with no entry of its own,
     * the top banner unit id (in refreshConfig, any new one set at its start).
     */
    private String bannerUnitId(GameConfig config, int slot) {
        // Example: with two banner entries and three native slots, slots 0 and 1 take banner
        // entries 0 and 1, and slot 2 takes the top banner id.
        if (config.bannerConfig.count > 0 && config.bannerConfig != null && slot < config.bannerConfig.count) {
            return config.bannerConfig.items[slot].adUnitId;
        }
        return adUnitId;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void resume() {
        // Only the top banner gets lifecycle calls here; the slot views are not touched by resume
        // or pause.
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void setTopBannerEnabled(boolean enabled) {
        // These setters only gate later requests; they do not cancel or hide anything already
        // loaded.
        topBannerEnabled = enabled;
    }

    public void setBannerSlotsEnabled(boolean enabled) {
        bannerSlotsEnabled = enabled;
    }

    public void setNativeEnabled(boolean enabled) {
        nativeEnabled = enabled;
    }

    public void setInterstitialEnabled(boolean enabled) {
        interstitialEnabled = enabled;
    }

    /**
     * 是否有加载成功的banner广告
     */
    public boolean isBannerLoaded(int index) {
        // The flag is set by onAdLoaded and cleared only by a later load failure or by
        // refreshConfig replacing the slot, so loadBanner requests a slot once and then waits for
        // a failure.
        if (bannerSlots == null || index >= bannerSlots.length || index < 0) {
            return false;
        } else {
            return bannerSlots[index].bannerLoadedFlag;
        }
    }

    public boolean isNativeLoaded(int index) {
        if (bannerSlots == null || index >= bannerSlots.length || index < 0) {
            return false;
        } else {
            return bannerSlots[index].nativeLoaded;
        }
    }

    public boolean isAnyInterstitialReady() {
        boolean ready = false;
        for (int i = 0; interstitialSlots != null && i < interstitialSlots.length; i++) {
            // An ad loaded at time t counts as ready only until t + hourMs. After that it is
            // treated as stale, and loadInterstitial requests a replacement.
            if (interstitialSlots[i].loaded && System.currentTimeMillis() - interstitialSlots[i].lastLoadTime < AdAppHelper.hourMs) {
                ready = true;
                break;
            }
        }
        return ready;
    }

    public boolean isInterstitialReady(int slotIndex) {
        if (interstitialSlots == null || slotIndex >= interstitialSlots.length || slotIndex < 0) {
            return false;
        } else {
            // Out of range indexes and a missing array give false instead of throwing.
            return interstitialSlots[slotIndex].loaded && System.currentTimeMillis() - interstitialSlots[slotIndex].lastLoadTime < AdAppHelper.hourMs;
        }
    }

    public View getBannerView(int index) {
        if (bannerSlots == null || index >= bannerSlots.length || index < 0) {
            return null;
        }
        // This may be a view whose ad is still loading or failed; use isBannerLoaded to check.
        return bannerSlots[index].adView;
    }

    public View getNativeView(int index) {
        if (bannerSlots == null || index >= bannerSlots.length || index < 0) {
            return null;
        }

        BannerSlot slot = bannerSlots[index];

        // refreshPending lets only one poll chain run per slot, however often the view is fetched;
        // before loadNative has built nativeView there is none to poll, and null is returned.
        if (!slot.refreshPending && slot.nativeView != null) {
            slot.refreshPending = true;
            slot.nativeView.postDelayed(new ViewPollTask(slot, index), AdAppHelper.shortDelayMs);
        }

        // The view may not have loaded an ad yet; use isNativeLoaded to check.
        return slot.nativeView;
    }

    /**
     * Polls a native view after getNativeView hands it out, and requests a fresh ad once the view
     * is on screen and the last request is at least shortDelayMs old.
     */
    class ViewPollTask implements Runnable {
        private BannerSlot slot;
        private int slotIndex;

        public ViewPollTask(BannerSlot slot, int slotIndex) {
            this.slot = slot;
            this.slotIndex = slotIndex;
        }

        @Override
        public void run() {
            // nativeView is non-null here because a task is posted only for a slot whose view
            // exists, and the field is never reset on that slot object.
            if (slot.nativeView.isShown() && System.currentTimeMillis() - slot.lastRequestTime >= AdAppHelper.shortDelayMs) {
                // Clears the native flags, so loadNative requests the slot again.
                slot.nativeLoaded = false;
                slot.nativeLoading = false;
                slot.refreshPending = false;

                // With both native flags cleared, loadNative's guards pass unless native loading
                // is disabled or the unit id is empty. It reuses the existing view, and the next
                // getNativeView call starts a new chain.
                loadNative(slotIndex);
            } else if (slot.refreshPending) {
                // A hidden view, or one refreshed too recently, is checked again every second.
                // refreshPending stays true, so the chain continues until a reload happens.
                slot.nativeView.postDelayed(new ViewPollTask(slot, slotIndex), 1000);
            }
        }
    }

    public void showFirstInterstitial() {
        for (int i = 0; interstitialSlots != null && i < interstitialSlots.length; i++) {
            // Picks the lowest index whose InterstitialAd reports isLoaded. This uses the SDK's
            // own state, not the loaded flag or the hourMs window that isInterstitialReady uses.
            if (interstitialSlots[i].interstitialAd != null && interstitialSlots[i].interstitialAd.isLoaded()) {
                try {
                    showInterstitial(i);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    public void showInterstitial(int slotIndex) {
        // Only the entry at slotIndex is acted on; an index outside the array, or a slot that has
        // not loaded, does nothing.
        for (int i = 0; interstitialSlots != null && i < interstitialSlots.length; i++) {
            if (i != slotIndex) {
                continue;
            }

            if (interstitialSlots[i].interstitialAd != null && interstitialSlots[i].interstitialAd.isLoaded()) {
                try {
                    EventTracker.getInstance(context).trackEvent("ADSDK_广告位", interstitialSlots[i].adUnitId, "打开");
                    AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", interstitialSlots[i].adUnitId, "打开");

                    // Cleared before show, so isInterstitialReady reports false at once.
                    // onAdClosed later resets loading and failCount and triggers the next load.
                    interstitialSlots[i].loaded = false;
                    interstitialSlots[i].interstitialAd.show();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    public void loadTopBanner() {
        // Example: a request started at t blocks further calls until t + mediumDelayMs. After
        // that, a still-set bannerLoading is treated as stale, and a new request is sent.
        if (!TextUtils.isEmpty(adUnitId) && !bannerLoaded && !(bannerLoading && System.currentTimeMillis() - lastLoadTime < AdAppHelper.mediumDelayMs) && topBannerEnabled) {
            // Flags and time are set before loadAd, so calls made while the request is in flight
            // hit the pending guard.
            bannerLoading = true;
            lastLoadTime = System.currentTimeMillis();

            // The listener reports with AdEvent 1 and id 0, since the top banner has no slot
            // index.
            if (bannerView == null) {
                bannerView = new AdView(context);
                bannerView.setAdUnitId(adUnitId);
                bannerView.setAdSize(AdSize.BANNER);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", adUnitId, "点击");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", adUnitId, "点击");

                        if (callback != null) {
                            callback.onClicked(new AdEvent(1), 0);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        bannerLoading = false;
                        bannerLoaded = false;

                        if (callback != null) {
                            callback.onFailed(new AdEvent(1), 0, errorCodeToString(error));
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        bannerLoaded = true;
                        bannerLoading = false;

                        if (callback != null) {
                            callback.onLoaded(new AdEvent(1), 0);
                        }

                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", adUnitId, "加载成功");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", adUnitId, "加载成功");
                    }
                });
            }

            AdRequest request = new AdRequest.Builder().build();
            bannerView.loadAd(request);

            EventTracker.getInstance(context).trackEvent("ADSDK_广告位", adUnitId, "请求");
            AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", adUnitId, "请求");
        }
    }

    /**
     * 加载所有插屏类广告
     */
    public void loadAllInterstitials() {
        for (int i = 0; interstitialSlots != null && i < interstitialSlots.length; i++) {
            loadInterstitial(i);
        }
    }

    public void loadInterstitial(int slotIndex) {
        if (interstitialSlots == null || slotIndex < 0 || slotIndex >= interstitialSlots.length) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        InterstitialSlot slot = interstitialSlots[slotIndex];
        // A slot with an empty unit id is never requested.
        if (!TextUtils.isEmpty(slot.adUnitId)) {

            // A slot is requested when it has nothing loaded, or when its loaded ad is at least
            // hourMs old and so due for replacement.
            if (!slot.loaded || (System.currentTimeMillis() - slot.lastLoadTime >= AdAppHelper.hourMs)) {
                if (!slot.loading || currentTime - slot.lastRequestTime >= AdAppHelper.mediumDelayMs) {
                    // The enable flag is checked last, so a disabled call leaves the slot's state
                    // unchanged.
                    if (interstitialEnabled) {
                        slot.loading = true;
                        slot.lastRequestTime = currentTime;
                        // The InterstitialAd is built once per slot object and reused for later
                        // requests; its listener captures this slot and slotIndex.
                        if (slot.interstitialAd == null) {
                            slot.interstitialAd = new InterstitialAd(context);
                            slot.interstitialAd.setAdUnitId(slot.adUnitId);
                            slot.interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLeftApplication() {
                                    EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "点击");
                                    AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "点击");
                                }

                                @Override
                                public void onAdClosed() {
                                    // Resetting failCount gives the next load cycle its full retry
                                    // budget. The reload itself is handed to
                                    // AdAppHelper.loadInterstitialForSlot.
                                    slot.failCount = 0;
                                    slot.loaded = false;
                                    slot.loading = false;

                                    AdAppHelper.getInstance(context).loadInterstitialForSlot(slotIndex);

                                    if (callback != null) {
                                        callback.onClosed(new AdEvent(4), slotIndex);
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    slot.loaded = true;
                                    slot.loading = false;
                                    slot.lastLoadTime = System.currentTimeMillis();

                                    if (callback != null) {
                                        callback.onLoaded(new AdEvent(4), slotIndex);
                                    }

                                    // Whole seconds from request to load by integer division; for
                                    // example, a request at 1000 ms and a load at 4500 ms give 3.
                                    long costTime = (System.currentTimeMillis() - slot.lastRequestTime) / 1000;

                                    EventTracker.getInstance(context).trackEventWithValue("ADSDK_广告", "Admob全屏加载时间", "" + costTime, costTime);
                                    AdAppHelper.getInstance(context).getEventLogger().logValue("ADSDK_广告", "Admob全屏加载时间", costTime);

                                    EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                                    AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                                }

                                @Override
                                public void onAdOpened() {
                                    // Opening the interstitial is reported through onClicked with
                                    // AdEvent 4.
                                    if (callback != null) {
                                        callback.onClicked(new AdEvent(4), slotIndex);
                                    }

                                    EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "显示");
                                    AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "显示");
                                }

                                @Override
                                public void onAdFailedToLoad(int error) {
                                    slot.loaded = false;
                                    slot.loading = false;

                                    if (callback != null) {
                                        callback.onFailed(new AdEvent(4), slotIndex, errorCodeToString(error));
                                    }

                                    if (AdAppHelper.getInstance(context).isNetworkConnected(context)) {
                                        GameConfig config = AdAppHelper.getInstance(context).getAdConfig();
                                        // The post-increment compares the old count. With
                                        // maxRetryCount 2, the failures seen at counts 0 and 1
                                        // retry, and the third stops. No retry happens while
                                        // offline.
                                        if (slot.failCount++ < config.layoutConfig.maxRetryCount) {
                                            // loading was cleared just above, so this retry passes
                                            // the pending guard immediately.
                                            loadInterstitial(slotIndex);
                                        }
                                    }
                                }
                            });
                        }

                        AdRequest request = new AdRequest.Builder().build();

                        slot.interstitialAd.loadAd(request);

                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "请求");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "请求");
                    }
                }
            }
        }
    }

    /**
     * 加载所有banner类广告
     */
    public void loadAllBanners() {
        // Banner and native loads share the same slot array but are started separately;
        // loadAllNative covers the native side.
        for (int i = 0; bannerSlots != null && i < bannerSlots.length; i++) {
            loadBanner(i);
        }
    }
    /**
     * 加载banner广告
     *
     * @param slotIndex 广告位ID
     */
    public void loadBanner(int slotIndex) {
        if (bannerSlots == null || slotIndex < 0 || slotIndex >= bannerSlots.length) {
            return;
        }

        BannerSlot slot = bannerSlots[slotIndex];

        // slot.lastLoadTime holds the request time here and, with loading, suppresses repeat
        // requests for mediumDelayMs, just as for the top banner.
        if (!TextUtils.isEmpty(slot.adUnitId) && !slot.bannerLoadedFlag && !(slot.loading && System.currentTimeMillis() - slot.lastLoadTime < AdAppHelper.mediumDelayMs) && bannerSlotsEnabled) {
            slot.loading = true;
            slot.lastLoadTime = System.currentTimeMillis();

            if (slot.adView == null) {
                slot.adView = new AdView(context);
                slot.adView.setAdUnitId(slot.adUnitId);
                // The view is sized from the slot's configured width and height; refreshConfig
                // keeps an old slot when only the size changes, so a new size takes effect only
                // for a new slot.
                slot.adView.setAdSize(new AdSize(slot.width, slot.height));
                slot.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "点击");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "点击");

                        if (callback != null) {
                            // Slot banners report with AdEvent 2 and their slot index.
                            callback.onClicked(new AdEvent(2), slotIndex);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        slot.loading = false;
                        slot.bannerLoadedFlag = false;

                        if (callback != null) {
                            callback.onFailed(new AdEvent(2), slotIndex, errorCodeToString(error));
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "加载成功");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "加载成功");

                        slot.bannerLoadedFlag = true;
                        slot.loading = false;

                        if (callback != null) {
                            callback.onLoaded(new AdEvent(2), slotIndex);
                        }
                    }
                });
            }

            AdRequest request = new AdRequest.Builder().build();
            slot.adView.loadAd(request);

            EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.adUnitId, "请求");
            AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.adUnitId, "请求");
        }
    }

    public void loadAllNative() {
        for (int i = 0; bannerSlots != null && i < bannerSlots.length; i++) {
            loadNative(i);
        }
    }

    public void loadNative(int slotIndex) {
        if (bannerSlots == null || slotIndex < 0 || slotIndex >= bannerSlots.length) {
            return;
        }

        BannerSlot slot = bannerSlots[slotIndex];

        // Native loads keep their own pending flag and request time, separate from the banner in
        // the same slot, so both can load at once.
        if (!TextUtils.isEmpty(slot.nativeUnitId) && !slot.nativeLoaded && !(slot.nativeLoading && System.currentTimeMillis() - slot.lastRequestTime < AdAppHelper.mediumDelayMs) && nativeEnabled) {
            slot.nativeLoading = true;
            slot.lastRequestTime = System.currentTimeMillis();

            if (slot.nativeView == null) {
                slot.nativeView = new NativeExpressAdView(context);
                slot.nativeView.setAdUnitId(slot.nativeUnitId);
                slot.nativeView.setAdSize(new AdSize(slot.width, slot.height));
                slot.nativeView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.nativeUnitId, "点击");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.nativeUnitId, "点击");

                        if (callback != null) {
                            callback.onClicked(new AdEvent(3), slotIndex);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        slot.nativeLoading = false;
                        slot.nativeLoaded = false;

                        if (callback != null) {
                            callback.onFailed(new AdEvent(3), slotIndex, errorCodeToString(error));
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.nativeUnitId, "加载成功");
                        AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.nativeUnitId, "加载成功");

                        slot.nativeLoaded = true;
                        slot.nativeLoading = false;

                        if (callback != null) {
                            callback.onLoaded(new AdEvent(3), slotIndex);
                        }
                    }
                });
            }

            AdRequest request = new AdRequest.Builder().build();
            slot.nativeView.loadAd(request);

            EventTracker.getInstance(context).trackEvent("ADSDK_广告位", slot.nativeUnitId, "请求");
            AdAppHelper.getInstance(context).getEventLogger().logEvent("ADSDK_广告位", slot.nativeUnitId, "请求");
        }
    }

    /**
     * Maps the SDK's load error codes 0 to 3 to names. Any other code falls back to the internal
     * error name; for example, 3 gives ERROR_CODE_NO_FILL and 7 gives ERROR_CODE_INTERNAL_ERROR.
     */
    private String errorCodeToString(int errorCode) {
        String error = "ERROR_CODE_INTERNAL_ERROR";
        switch (errorCode) {
            case 0:
                error = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case 1:
                error = "ERROR_CODE_INVALID_REQUEST";
                break;
            case 2:
                error = "ERROR_CODE_NETWORK_ERROR";
                break;
            case 3:
                error = "ERROR_CODE_NO_FILL";
                break;
        }
        return error;
    }
}
