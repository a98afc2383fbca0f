package ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The front of the ad layer: reads the ad config, builds the Google ads (AdManager), the Facebook
 * ads (AdSlotManager) and the gallery native views (NativeAdView), starts their loads and answers
 * what the screens ask for.
 */
public class AdAppHelper {

    /** A loaded interstitial or feed older than this no longer counts as ready. */
    public static long hourMs = 60 * 60 * 1000;
    /** A request still loading after this long counts as stuck and may be sent again. */
    public static long mediumDelayMs = 60 * 1000;
    /** First check of a native view handed out, and the least age of its request before a reload. */
    public static long shortDelayMs = 30 * 1000;

    /**
     * Set once by getInstance and kept for the life of the process; it holds the application
     * context, not an activity.
     */
    static AdAppHelper instance;

    /** Background colours of the native ads by slot; null keeps the layout's own. */
    public int[] nativeBgColors;
    /** Title and body text colours of the native ads by slot; null keeps the layout's own. */
    public int[] nativeTextColors;

    private final Context context;
    private GameConfig adConfig;
    AdManager adManager;
    AdSlotManager adSlotManager;
    private NativeAdView newsView;
    private NativeAdView recommendView;
    private AdCallback listener;
    /**
     * Screens register here to hear when the recommend view loads or is clicked.
     */
    private final List<AdCallbackAdapter> recommendCallbacks = new ArrayList<>();

    // Hands every ad event on to the listener the app set last.
    private final AdCallback forward = new AdCallback() {
        @Override
        public void onLoaded(AdEvent adEvent, int id) {
            // Events that arrive before setListener is called are dropped, not queued.
            if (listener != null) {
                listener.onLoaded(adEvent, id);
            }
        }

        @Override
        public void onFailed(AdEvent adEvent, int id, String error) {
            if (listener != null) {
                listener.onFailed(adEvent, id, error);
            }
        }

        @Override
        public void onClicked(AdEvent adEvent, int id) {
            if (listener != null) {
                listener.onClicked(adEvent, id);
            }
        }

        @Override
        public void onClosed(AdEvent adEvent, int id) {
            if (listener != null) {
                listener.onClosed(adEvent, id);
            }
        }
    };

    private AdAppHelper(Context context) {
        this.context = context;
        adConfig = readConfig();
    }

    /**
     * The instance is set before the ad managers are built, because their constructors ask it
     * for the config.
     */
    public static AdAppHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton never holds on to an activity
            // that was passed in.
            instance = new AdAppHelper(context.getApplicationContext());
            instance.start();
        }
        return instance;
    }

    // The config has no switches for the ad kinds; a kind without ids in the config loads nothing.
    private void start() {
        adManager = new AdManager(context);
        adManager.setCallback(forward);
        adManager.setTopBannerEnabled(true);
        adManager.setBannerSlotsEnabled(true);
        adManager.setNativeEnabled(true);
        adManager.setInterstitialEnabled(true);
        adSlotManager = new AdSlotManager(context);
        adSlotManager.setListener(forward);
        adSlotManager.setBannerEnabled(true);
        adSlotManager.setInterstitialEnabled(true);
        adSlotManager.setNativeSlotsEnabled(true);
        adSlotManager.setNativeRowEnabled(true);
        adSlotManager.setNativeFeedEnabled(true);

        newsView = new NativeAdView(context);
        newsView.setListener(forward);
        recommendView = new NativeAdView(context);
        // Only load and click are passed on to the registered callbacks; the recommend view's
        // other events never reach the app listener.
        recommendView.setListener(new AdCallback() {
            @Override
            public void onLoaded(AdEvent adEvent, int id) {
                // Every registered callback is told, in the order they were registered.
                for (AdCallbackAdapter callback : recommendCallbacks) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onClicked(AdEvent adEvent, int id) {
                for (AdCallbackAdapter callback : recommendCallbacks) {
                    callback.onAdClicked();
                }
            }
        });
        // Loads start only after every listener is set, so no early result is lost.
        loadAll();
    }

    // Each loader skips what is already loaded or loading.
    private void loadAll() {
        adManager.loadTopBanner();
        adManager.loadAllBanners();
        adManager.loadAllNative();
        adManager.loadAllInterstitials();
        adSlotManager.loadBanner();
        adSlotManager.loadAllInterstitials();
        adSlotManager.loadAllNativeSlots();
        adSlotManager.loadAllNativeRows();
        adSlotManager.loadAllNativeFeeds();
    }

    /**
     * Reads the config: each part under the key of its field name, written as {name=value}
     * pairs; the items of a section are numbered from 0, as in {count=2}{placementId0=..}.
     */
    private GameConfig readConfig() {
        GameConfig config = new GameConfig();
        // A missing key falls back to the default given: an empty id or the number 0.
        HashMap<String, String> values = GameConfig.loadGameConfig(context, "entryConfig");
        config.entryConfig.adUnitId = GameConfig.getStringOr(values, "adUnitId", "");
        config.entryConfig.bannerId = GameConfig.getStringOr(values, "bannerId", "");
        readSection(config.bannerConfig, "bannerConfig");
        readSection(config.interstitialConfig, "interstitialConfig");
        readSection(config.nativeConfig, "nativeConfig");
        readSection(config.nativeRowConfig, "nativeRowConfig");
        readSection(config.nativeFeedConfig, "nativeFeedConfig");
        values = GameConfig.loadGameConfig(context, "layoutConfig");
        config.layoutConfig.maxRetryCount = GameConfig.parseIntOr(values, "maxRetryCount", 0);
        config.layoutConfig.interstitialRetryLimit = GameConfig.parseIntOr(values, "interstitialRetryLimit", 0);
        config.layoutConfig.nativeClickPercent = GameConfig.parseIntOr(values, "nativeClickPercent", 0);
        config.layoutConfig.nativeRowClickPercent = GameConfig.parseIntOr(values, "nativeRowClickPercent", 0);
        values = GameConfig.loadGameConfig(context, "textConfig");
        // Only the value 1 turns the gallery on; see getGalleryView.
        config.textConfig.enabled = GameConfig.parseIntOr(values, "enabled", 0);
        config.textConfig.placementId = GameConfig.getStringOr(values, "placementId", "");
        return config;
    }

    // A width of -1 fills the parent; a height of 0 takes the default layout.
    private void readSection(GameConfig.ConfigSection section, String key) {
        HashMap<String, String> values = GameConfig.loadGameConfig(context, key);
        // A missing count gives 0, so the items array is empty and the section loads nothing.
        section.count = GameConfig.parseIntOr(values, "count", 0);
        // With {count=2} this reads adUnitId0, placementId0, width0 and height0, then the same
        // four keys ending in 1.
        section.items = new GameConfig.ConfigEntry[section.count];
        for (int i = 0; i < section.count; i++) {
            section.items[i] = new GameConfig.ConfigEntry();
            section.items[i].adUnitId = GameConfig.getStringOr(values, "adUnitId" + i, "");
            section.items[i].placementId = GameConfig.getStringOr(values, "placementId" + i, "");
            section.items[i].width = GameConfig.parseIntOr(values, "width" + i, -1);
            section.items[i].height = GameConfig.parseIntOr(values, "height" + i, 0);
        }
    }

    public GameConfig getAdConfig() {
        return adConfig;
    }

    public EventTracker2 getEventLogger() {
        return AnalyticsEventLogger.getInstance(context);
    }

    public boolean isNetworkConnected(Context context) {
        return DisplayUtils.isNetworkConnected(context);
    }

    /** An interstitial at this slot has just closed: request the next one for the slot. */
    public void loadInterstitialForSlot(int slot) {
        // Both networks are asked, since either one may have shown the ad at this slot.
        adManager.loadInterstitial(slot);
        adSlotManager.loadInterstitial(slot);
    }

    /** Pull to refresh: requests the ads that were shown or have expired. */
    public void refreshAds() {
        loadAll();
    }

    /** Shows a ready full-screen ad: a Google interstitial, else a Facebook one, else a native feed. */
    public void showFullScreenAd() {
        if (adManager.isAnyInterstitialReady()) {
            adManager.showFirstInterstitial();
        } else if (adSlotManager.hasInterstitialReady()) {
            adSlotManager.showAnyInterstitial();
        } else if (adSlotManager.hasNativeFeedReady()) {
            adSlotManager.showFirstNativeFeed();
        }
    }

    /** A native ad (Facebook, else Google) or a Google banner is loaded for the slot. */
    public boolean hasAd(int slot) {
        return adSlotManager.isNativeSlotLoaded(slot) || adManager.isNativeLoaded(slot) || adManager.isBannerLoaded(slot);
    }

    public View getNativeView(int slot) {
        View view;
        // This checks in the same order as hasAd, so the view comes from the source that hasAd
        // found.
        if (adSlotManager.isNativeSlotLoaded(slot)) {
            view = adSlotManager.getNativeView(slot);
        } else if (adManager.isNativeLoaded(slot)) {
            view = adManager.getNativeView(slot);
        } else {
            view = adManager.getBannerView(slot);
        }
        // detached passes a null view straight through.
        return detached(view);
    }

    // The same view goes to each new page, so it leaves the one it is on (such as the news page
    // of a main screen that has closed).
    private static View detached(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * A new gallery native view with its own ad on each call, since a screen may place it in two
     * frames at once; null when the gallery is off in the config. Its events stay with the view:
     * the app listener takes type 10 as the news display's.
     */
    public View getGalleryView() {
        // Any other value, including the 0 given for a missing key, turns the gallery off.
        if (adConfig.textConfig.enabled != 1) {
            return null;
        }
        // Nothing keeps this view; the caller owns it and its ad.
        NativeAdView gallery = new NativeAdView(context);
        gallery.loadConfig();
        gallery.loadAd();
        return gallery.getContainer();
    }

    /** The news display is a gallery native view; its events reach the app listener. */
    public void showNews() {
        newsView.loadConfig();
        newsView.loadAd();
    }

    public boolean hasNewsAd() {
        return newsView.isAdLoaded();
    }

    public View getNewsView() {
        return newsView.getContainer();
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Nothing in the app produces recommend content, so the recommend view is one more gallery
     * native view; its load and click reach the registered callbacks.
     */
    public void showRecommend() {
        recommendView.loadConfig();
        recommendView.loadAd();
    }

    public boolean hasRecommend() {
        return recommendView.isAdLoaded();
    }

    public View getRecommendView() {
        // This is detached like the views from getNativeView, because the single recommend view is
        // reused by every page.
        return detached(recommendView.getContainer());
    }

    public void registerCallback(AdCallbackAdapter callback) {
        // A callback added twice is told twice; unregisterCallback removes only one copy.
        recommendCallbacks.add(callback);
    }

    public void unregisterCallback(AdCallbackAdapter callback) {
        recommendCallbacks.remove(callback);
    }
}
