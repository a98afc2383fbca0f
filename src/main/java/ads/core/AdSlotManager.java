package ads.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.bestgo.adsplugin.ads.activity.AdActivity;
import com.bestgo.adsplugin.ads.activity.ScreenActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdSlotManager {

    private Context context;
    private String bannerPlacementId;
    private AdView bannerAd;

    private AdCallback listener;

    private InterstitialSlot[] interstitialSlots;
    private NativeSlot[] nativeSlots;
    private NativeSlot[] nativeRowSlots;
    private NativeSlot[] nativeFeedSlots;

    private boolean bannerLoading;
    private boolean bannerLoaded;

    private boolean bannerEnabled;
    private boolean nativeSlotsEnabled;
    private boolean interstitialEnabled;
    private boolean nativeFeedEnabled;
    private boolean nativeRowEnabled;

    public AdSlotManager(Context context) {
        this.context = context;

        GameConfig config = AdAppHelper.getInstance(this.context).getAdConfig();
        bannerPlacementId = config.entryConfig.bannerId;

        // 初始化插屏slots
        if (config.interstitialConfig.count > 0 && config.interstitialConfig.items != null) {
            interstitialSlots = new InterstitialSlot[config.interstitialConfig.count];
            for (int i = 0; i < interstitialSlots.length; i++) {
                interstitialSlots[i] = new InterstitialSlot();
                interstitialSlots[i].placementId = config.interstitialConfig.items[i].placementId;
            }
        }

        // 初始化原生slots
        if (config.nativeConfig.count > 0 && config.nativeConfig.items != null) {
            nativeSlots = new NativeSlot[config.nativeConfig.count];
            for (int i = 0; i < nativeSlots.length; i++) {
                nativeSlots[i] = new NativeSlot();
                nativeSlots[i].placementId = config.nativeConfig.items[i].placementId;
                // Each native slot owns one container for its whole life. getNativeView always
                // hands out this same view.
                nativeSlots[i].container = new MyFrameLayout(this.context);
                nativeSlots[i].width = config.nativeConfig.items[i].width;
                nativeSlots[i].height = config.nativeConfig.items[i].height;
            }
        }

        // 初始化广告行
        if (config.nativeRowConfig.count > 0 && config.nativeRowConfig.items != null) {
            nativeRowSlots = new NativeSlot[config.nativeRowConfig.count];
            for (int i = 0; i < nativeRowSlots.length; i++) {
                nativeRowSlots[i] = new NativeSlot();
                nativeRowSlots[i].placementId = config.nativeRowConfig.items[i].placementId;
                nativeRowSlots[i].container = new MyFrameLayout(this.context);
            }
        }

        // 初始化原生信息流
        if (config.nativeFeedConfig.count > 0 && config.nativeFeedConfig.items != null) {
            nativeFeedSlots = new NativeSlot[config.nativeFeedConfig.count];
            for (int i = 0; i < nativeFeedSlots.length; i++) {
                nativeFeedSlots[i] = new NativeSlot();
                nativeFeedSlots[i].placementId = config.nativeFeedConfig.items[i].placementId;
                nativeFeedSlots[i].container = new MyFrameLayout(this.context);
            }
        }
    }

    public void refreshConfig() {
        GameConfig config = AdAppHelper.getInstance(this.context).getAdConfig();

        // banner
        if(!bannerPlacementId.equals(config.entryConfig.bannerId)) {
            bannerPlacementId = config.entryConfig.bannerId;
            if(bannerAd != null) {
                bannerAd.destroy();
            }
            bannerAd = null;
            bannerLoaded = false;
            bannerLoading = false;
        }

        // 初始化插屏slots
        if (config.interstitialConfig.count > 0 && config.interstitialConfig.items != null) {
            // When the count changes, every slot is rebuilt and all interstitial state is lost.
            // When the count is the same, only slots whose id changed are replaced.
            if (interstitialSlots == null || interstitialSlots.length != config.interstitialConfig.count) {
                interstitialSlots = new InterstitialSlot[config.interstitialConfig.count];
                for (int i = 0; i < interstitialSlots.length; i++) {
                    interstitialSlots[i] = new InterstitialSlot();
                    interstitialSlots[i].placementId = config.interstitialConfig.items[i].placementId;
                }
            }
            else {
                for(int i = 0; i < interstitialSlots.length; i++) {
                    // The existing placementId must be non-null, or equals will throw. items must
                    // hold at least count entries.
                    if(!interstitialSlots[i].placementId.equals(config.interstitialConfig.items[i].placementId)) {
                        interstitialSlots[i] = new InterstitialSlot();
                        interstitialSlots[i].placementId = config.interstitialConfig.items[i].placementId;
                    }
                }
            }
        }

        if (config.nativeConfig.count > 0 && config.nativeConfig.items != null) {
            if (nativeSlots == null || nativeSlots.length != config.nativeConfig.count) {
                nativeSlots = new NativeSlot[config.nativeConfig.count];
                for (int i = 0; i < nativeSlots.length; i++) {
                    nativeSlots[i] = new NativeSlot();
                    nativeSlots[i].placementId = config.nativeConfig.items[i].placementId;
                    nativeSlots[i].container = new MyFrameLayout(this.context);
                    nativeSlots[i].width = config.nativeConfig.items[i].width;
                    nativeSlots[i].height = config.nativeConfig.items[i].height;
                }
            }
            else {
                // Native slots are reset in place rather than replaced, so the NativeSlot object
                // referenced by a pending DelayedReload stays the same. The container is still
                // new, though, so a view previously returned by getNativeView no longer receives
                // updates.
                for(int i = 0; i < nativeSlots.length; i++) {
                    if(!nativeSlots[i].placementId.equals(config.nativeConfig.items[i].placementId)) {
                        nativeSlots[i].placementId = config.nativeConfig.items[i].placementId;
                        nativeSlots[i].container = new MyFrameLayout(this.context);
                        nativeSlots[i].loaded = false;
                        nativeSlots[i].loading = false;
                        nativeSlots[i].width = config.nativeConfig.items[i].width;
                        nativeSlots[i].height = config.nativeConfig.items[i].height;
                    }
                }
            }
        }

        // 初始化广告行
        if (config.nativeRowConfig.count > 0 && config.nativeRowConfig.items != null) {
            if (nativeRowSlots == null || nativeRowSlots.length != config.nativeRowConfig.count) {
                nativeRowSlots = new NativeSlot[config.nativeRowConfig.count];
                for (int i = 0; i < nativeRowSlots.length; i++) {
                    nativeRowSlots[i] = new NativeSlot();
                    nativeRowSlots[i].placementId = config.nativeRowConfig.items[i].placementId;
                    nativeRowSlots[i].container = new MyFrameLayout(this.context);
                }
            }
            else {
                for(int i = 0; i < nativeRowSlots.length; i++) {
                    if(!nativeRowSlots[i].placementId.equals(config.nativeRowConfig.items[i].placementId)) {
                        nativeRowSlots[i].placementId = config.nativeRowConfig.items[i].placementId;
                        nativeRowSlots[i].container = new MyFrameLayout(this.context);
                        nativeRowSlots[i].loaded = false;
                        nativeRowSlots[i].loading = false;
                    }
                }
            }
        }

        // 初始化原生信息流
        if (config.nativeFeedConfig.count > 0 && config.nativeFeedConfig.items != null) {
            if (nativeFeedSlots == null || nativeFeedSlots.length != config.nativeFeedConfig.count) {
                nativeFeedSlots = new NativeSlot[config.nativeFeedConfig.count];
                for (int i = 0; i < nativeFeedSlots.length; i++) {
                    nativeFeedSlots[i] = new NativeSlot();
                    nativeFeedSlots[i].placementId = config.nativeFeedConfig.items[i].placementId;
                    nativeFeedSlots[i].container = new MyFrameLayout(this.context);
                }
            }
            else {
                for(int i = 0; i < nativeFeedSlots.length; i++) {
                    if(!nativeFeedSlots[i].placementId.equals(config.nativeFeedConfig.items[i].placementId)) {
                        nativeFeedSlots[i].placementId = config.nativeFeedConfig.items[i].placementId;
                        nativeFeedSlots[i].container = new MyFrameLayout(this.context);
                        nativeFeedSlots[i].loaded = false;
                        nativeFeedSlots[i].loading = false;
                    }
                }
            }
        }
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public void setBannerEnabled(boolean b) {
        this.bannerEnabled = b;
    }

    public void setNativeSlotsEnabled(boolean b) {
        this.nativeSlotsEnabled = b;
    }

    public void setInterstitialEnabled(boolean b) {
        this.interstitialEnabled = b;
    }

    public void setNativeFeedEnabled(boolean b) {
        this.nativeFeedEnabled = b;
    }

    public void setNativeRowEnabled(boolean b) {
        this.nativeRowEnabled = b;
    }

    public boolean isNativeSlotLoaded(int slot) {

        if(nativeSlots != null && slot < nativeSlots.length && slot >= 0) {
            return nativeSlots[slot].loaded;
        }

        return false;
    }

    public boolean hasInterstitialReady() {
        if(interstitialSlots != null) {
            for(int i = 0; i < interstitialSlots.length; i++) {
                // Freshness for interstitials is measured from loadedTime, the moment the load
                // succeeded.
                if(interstitialSlots[i].ready
                        && System.currentTimeMillis() - interstitialSlots[i].loadedTime < AdAppHelper.hourMs) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isInterstitialSlotReady(int slot) {
        if(interstitialSlots != null
                && slot < interstitialSlots.length
                && slot >= 0
                && interstitialSlots[slot].ready
                && System.currentTimeMillis() - interstitialSlots[slot].loadedTime < AdAppHelper.hourMs) {
            return true;
        }

        return false;
    }

    public boolean hasNativeFeedReady() {
        if(nativeFeedSlots != null) {
            for(int i = 0; i < nativeFeedSlots.length; i++) {
                if(nativeFeedSlots[i].loaded
                        && System.currentTimeMillis() - nativeFeedSlots[i].requestTime < AdAppHelper.hourMs) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isNativeFeedReady(int slot) {
        if(nativeFeedSlots != null
                && slot < nativeFeedSlots.length
                && slot >= 0
                && nativeFeedSlots[slot].loaded
                && System.currentTimeMillis() - nativeFeedSlots[slot].requestTime < AdAppHelper.hourMs) {
            return true;
        }

        return false;
    }

    public View getNativeView(int slot) {
        if(nativeSlots != null && slot >= 0 && slot < nativeSlots.length) {

            NativeSlot s = nativeSlots[slot];

            // At most one reload chain runs per slot. Each call returns the same container, whose
            // content is swapped in place when a newer ad loads.
            if(!s.refreshScheduled) {
                s.refreshScheduled = true;
                // The runnable is posted on the container's own handler, so it runs on that view's
                // thread.
                s.container.postDelayed(new DelayedReload(s, slot), AdAppHelper.shortDelayMs);
            }

            return s.container;
        }

        return null;
    }

    public void showAnyInterstitial() {
        if(interstitialSlots != null) {
            for(int i = 0; i < interstitialSlots.length; i++) {
                // This uses the SDK's isAdLoaded rather than ready, and takes the lowest-index
                // loaded slot.
                if(interstitialSlots[i].interstitialAd != null && interstitialSlots[i].interstitialAd.isAdLoaded()) {
                    showInterstitial(i);
                    return;
                }
            }
        }
    }

    public void showInterstitial(final int slot) {

        if(interstitialSlots != null) {
            for(int i = 0; i < interstitialSlots.length; i++) {
                if (slot == i) {
                    // If the slot's ad was never created, the null dereference is swallowed here,
                    // and the call does nothing.
                    try {
                        if (interstitialSlots[i].interstitialAd.isAdLoaded()) {
                            // 统计展示
                            EventTracker.getInstance(context).track("ADSDK_广告位", interstitialSlots[slot].placementId, "打开");
                            AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", interstitialSlots[slot].placementId, "打开");
                            // ready is cleared before show(), so hasInterstitialReady and
                            // isInterstitialSlotReady stop reporting this ad as soon as it is
                            // shown.
                            interstitialSlots[i].ready = false;
                            interstitialSlots[i].interstitialAd.show();
                        }

                        // The method returns after the requested index whether or not the ad was
                        // loaded. It never falls through to another slot.
                        return;
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
    }

    public void launchFeedScreen() {
        if(nativeFeedSlots != null) {
            for(int i = 0; i < nativeFeedSlots.length; i++) {
                // This picks the first loaded feed without checking its age, unlike
                // hasNativeFeedReady.
                if (nativeFeedSlots[i].loaded) {
                    // 统计展示
                    EventTracker.getInstance(context).track("ADSDK_广告位", nativeFeedSlots[i].placementId, "打开");
                    AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", nativeFeedSlots[i].placementId, "打开");
                    // loaded is cleared before the activity starts, so the same NativeAd is not
                    // handed out twice. The ad and its slot are passed to the activity through
                    // static fields, which must be set before startActivity.
                    nativeFeedSlots[i].loaded = false;
                    ScreenActivity.nativeAd = nativeFeedSlots[i].nativeAd;
                    ScreenActivity.placementId = nativeFeedSlots[i].placementId;
                    ScreenActivity.slotIndex = i;
                    Intent intent = new Intent(context, ScreenActivity.class);
                    // NEW_TASK is needed because context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("AUTO_FINISH", true);
                    context.startActivity(intent);

                    return;
                }
            }
        }
    }

    public void showFirstNativeFeed() {
        if(nativeFeedSlots != null) {
            for(int i = 0; i < nativeFeedSlots.length; i++) {
                if (nativeFeedSlots[i].loaded) {
                    showNativeFeed(i);

                    return;
                }
            }
        }
    }

    public void showNativeFeed(int slot) {
        if(nativeFeedSlots != null && slot >= 0 && slot < nativeFeedSlots.length) {
            if (nativeFeedSlots[slot].loaded) {
                // 统计展示
                EventTracker.getInstance(context).track("ADSDK_广告位", nativeFeedSlots[slot].placementId, "打开");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", nativeFeedSlots[slot].placementId, "打开");
                // Same hand-off as launchFeedScreen, but this one targets AdActivity and passes no
                // AUTO_FINISH extra.
                nativeFeedSlots[slot].loaded = false;
                AdActivity.nativeAd = nativeFeedSlots[slot].nativeAd;
                AdActivity.placementId = nativeFeedSlots[slot].placementId;
                AdActivity.slotIndex = slot;
                Intent intent = new Intent(context, AdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
            }
        }
    }

    public void loadBanner() {
        // Loads are skipped when the id is empty, when the banner is already loaded or loading, or
        // when banners are disabled. Once loaded, the banner is never requested again until
        // refreshConfig resets it.
        if(TextUtils.isEmpty(bannerPlacementId) || bannerLoaded || bannerLoading || !bannerEnabled) {
            return;
        }

        bannerLoading = true;

        if(bannerAd == null) {
            // The listener is attached only when the AdView is created. Later calls reuse both the
            // view and the listener.
            bannerAd = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    bannerLoading = false;
                    bannerLoaded = false;

                    if(listener != null) {
                        listener.onFailed(new AdEvent(5), 0, adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // 统计加载成功
                    EventTracker.getInstance(context).track("ADSDK_广告位", bannerPlacementId, "加载成功");
                    AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", bannerPlacementId, "加载成功");
                    bannerLoaded = true;
                    bannerLoading = false;

                    if(listener != null) {
                        listener.onLoaded(new AdEvent(5), 0);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // 统计点击
                    EventTracker.getInstance(context).track("ADSDK_广告位", bannerPlacementId, "点击");
                    AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", bannerPlacementId, "点击");

                    if(listener != null) {
                        listener.onClicked(new AdEvent(5), 0);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }

        bannerAd.loadAd();
        EventTracker.getInstance(context).track("ADSDK_广告位", bannerPlacementId, "请求");
        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", bannerPlacementId, "请求");
    }

    public void loadAllInterstitials() {
        if(interstitialSlots != null) {
            for(int i = 0; i < interstitialSlots.length; i++) {
                loadInterstitial(i);
            }
        }
    }

    public void loadInterstitial(final int slot) {
        if(interstitialSlots == null || slot < 0 || slot >= interstitialSlots.length) {
            return;
        }

        long startTime = System.currentTimeMillis();
        final InterstitialSlot s = interstitialSlots[slot];

        // A ready interstitial counts only for hourMs after loadedTime. After that it may be
        // requested again even though ready is still true. A slot that is loading or currently
        // showing is never reloaded.
        if(TextUtils.isEmpty(s.placementId) ||
                (s.ready && System.currentTimeMillis() - interstitialSlots[slot].loadedTime < AdAppHelper.hourMs)
                || s.loading || s.showing || !interstitialEnabled) {
            return;
        }

        s.loading = true;
        s.loadStartTime = startTime;
        // The start time is set before creating the ad, so onAdLoaded can report whole seconds of
        // load time. For example, 4300 ms becomes 4.
        s.showing = false;

        // The InterstitialAd and its listener are created once per slot object and then reused for
        // every reload. refreshConfig replaces the slot object when its placementId changes, so a
        // new ad is built for the new id.
        if(s.interstitialAd == null) {

            // 创建对象
            s.interstitialAd = new InterstitialAd(context, s.placementId);

            s.interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // The displayed callback is reported to the listener through onClicked, and
                    // showing blocks reloads until the ad is dismissed.
                    s.showing = true;

                    if(listener != null) {
                        listener.onClicked(new AdEvent(7), slot);
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    s.showing = false;
                    // After an interstitial closes, the helper is told which slot index just
                    // finished.
                    AdAppHelper.getInstance(context).loadInterstitialForSlot(slot);

                    if (listener != null) {
                        listener.onClosed(new AdEvent(7), slot);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    s.ready = false;
                    s.loading = false;

                    if (listener != null) {
                        listener.onFailed(new AdEvent(7), slot, adError.getErrorMessage());
                    }

                    // 尝试重加载
                    if(AdAppHelper.getInstance(context).isNetworkConnected(context)) {
                        GameConfig config = AdAppHelper.getInstance(context).getAdConfig();

                        // failCount is compared before it is incremented. With a limit of 3, that
                        // allows three retries after the first failure. It resets to 0 on a
                        // successful load. Retries happen only while the network is connected.
                        if (s.failCount++ < config.layoutConfig.interstitialRetryLimit) {
                            loadInterstitial(slot);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the slot's current ad object may mark the slot as ready.
                    if (ad == s.interstitialAd) {

                        // 统计加载成功
                        EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "加载成功");
                        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "加载成功");
                        s.ready = true;
                        s.loading = false;
                        s.failCount = 0;
                        s.loadedTime = System.currentTimeMillis();

                        if (listener != null) {
                            listener.onLoaded(new AdEvent(7), slot);
                        }

                        // Integer division truncates, so loads under one second are reported as 0.
                        long duration = (System.currentTimeMillis() - s.loadStartTime) / 1000;
                        EventTracker.getInstance(context).track("ADSDK_广告", "FB全屏加载时间", "" + duration, duration);
                        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告", "FB全屏加载时间", duration);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // 统计点击
                    EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "点击");
                    AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "点击");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // 统计展示
                    EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "显示");
                    AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "显示");
                }
            });
        }

        // If loadAd throws, loading stays true, and later loadInterstitial calls for this slot
        // return early.
        try {
            s.interstitialAd.loadAd();
            EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "请求");
            AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "请求");
        }
        catch(Exception e) {
            AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告", "错误", e.getMessage());
        }
    }

    public void loadAllNativeSlots() {
        if(nativeSlots != null) {
            for(int i = 0; i < nativeSlots.length; i++) {
                loadNativeSlot(i);
            }
        }
    }

    public void loadNativeSlot(final int slot) {
        if(nativeSlots == null || slot < 0 || slot >= nativeSlots.length) {
            return;
        }

        final NativeSlot s = nativeSlots[slot];

        // The native slot has no age check. A loaded slot stays loaded until DelayedReload or
        // refreshConfig clears the flag.
        if(TextUtils.isEmpty(s.placementId) || s.loaded || s.loading || !nativeSlotsEnabled) {
            return;
        }

        s.loading = true;
        s.requestTime = System.currentTimeMillis();

        // Each request creates a new NativeAd. An earlier one that is not on screen (still loading
        // or failed) is destroyed here; the one on screen is destroyed once the new one shows.
        if(s.nativeAd != s.shownAd) {
            s.nativeAd.destroy();
        }
        s.nativeAd = new NativeAd(context, s.placementId);
        s.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(adError.getErrorCode() == 1002) {

                }

                s.loading = false;
                s.loaded = false;

                if(listener != null) {
                    listener.onFailed(new AdEvent(6), slot, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the slot's current ad may fill it; an older request answering late does not.
                if(ad != s.nativeAd) {
                    return;
                }

                // 统计加载成功
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "加载成功");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "加载成功");
                s.loaded = true;
                s.loading = false;

                // 解除旧的视图注册
                if(s.shownAd != null) {
                    s.shownAd.unregisterView();
                    s.shownAd.destroy();
                }
                s.shownAd = s.nativeAd;

                // Clear the container before adding the new ad view.
                s.container.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(context);

                // Layouts are chosen by the configured height in dp. Any height other than 50, 80,
                // 150, 180 or 300 falls back to the 250 layout.
                int layoutId = R.layout.native_250_ad_layout;

                switch(s.height) {
                    case 50:
                        layoutId = R.layout.native_50_ad_layout;
                        break;

                    case 80:
                        layoutId = R.layout.native_80_ad_layout;
                        break;

                    case 150:
                        layoutId = R.layout.native_150_ad_layout;
                        break;

                    case 180:
                        layoutId = R.layout.native_180_ad_layout;
                        break;

                    case 250:
                        layoutId = R.layout.native_250_ad_layout;
                        break;

                    case 300:
                        layoutId = R.layout.native_300_ad_layout;
                        break;

                    default:
                        break;
                }

                View view = inflater.inflate(layoutId, s.container, false);
                int width = FrameLayout.LayoutParams.MATCH_PARENT;

                // A width of -1 means match the parent. Any other value is treated as dp and
                // converted to pixels. For example, 320 at density 2.0 gives 640 px.
                if(s.width != -1) {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    width = (int)(s.width * metrics.density);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        width,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);

                s.container.addView(view, params);

                // Apply the configured colors.
                View nativeAdUnit = view.findViewById(R.id.ads_plugin_native_ad_unit);
                AdAppHelper helper = AdAppHelper.getInstance(context);

                // The background is applied only when the helper's array has an entry for this
                // slot index. Otherwise the layout's own background stays.
                if(helper.nativeBgColors != null && slot < helper.nativeBgColors.length) {
                    nativeAdUnit.setBackgroundColor(helper.nativeBgColors[slot]);
                }

                int color = Color.parseColor("#aaaaaa");
                boolean hasColor = false;

                // Text colours are overridden only when an entry exists for this slot. The grey
                // default is then unused.
                if(helper.nativeTextColors != null && slot < helper.nativeTextColors.length) {
                    hasColor = true;
                    color = helper.nativeTextColors[slot];
                }

                ImageView iconView = (ImageView)view.findViewById(R.id.ads_plugin_native_ad_icon);
                TextView titleView = (TextView)view.findViewById(R.id.ads_plugin_native_ad_title);
                MediaView mediaView = (MediaView)view.findViewById(R.id.ads_plugin_native_ad_media);
                TextView bodyView = (TextView)view.findViewById(R.id.ads_plugin_native_ad_body);
                Button actionButton = (Button)view.findViewById(R.id.ads_plugin_native_ad_call_to_action);

                // Register the whole container, or only the ignore button, as clickable by the configured percentage.
                GameConfig config = AdAppHelper.getInstance(context).getAdConfig();

                // nextInt(100) gives 0 to 99, so a value of 30 registers the whole container about
                // 30% of the time. A value of 0 never does, and 100 or more always does.
                boolean clickWholeContainer = new Random().nextInt(100) < config.layoutConfig.nativeClickPercent;

                if(clickWholeContainer) {
                    s.nativeAd.registerViewForInteraction(s.container);
                }
                else {
                    List<View> clickableViews = new ArrayList<>();
                    View ignore = view.findViewById(R.id.ads_plugin_ignore_btn);
                    // The list holds whatever findViewById returns, so a layout without this id
                    // adds null.
                    clickableViews.add(ignore);

                    s.nativeAd.registerViewForInteraction(s.container, clickableViews);
                }

                if (titleView != null) {
                    titleView.setText(s.nativeAd.getAdTitle());

                    if(hasColor) {
                        titleView.setTextColor(color);
                    }
                }

                if (bodyView != null) {
                    bodyView.setText(s.nativeAd.getAdBody());

                    if(hasColor) {
                        bodyView.setTextColor(color);
                    }
                }

                if(actionButton != null){
                    actionButton.setText(s.nativeAd.getAdCallToAction());
                }

                // Download and display the ad icon.
                NativeAd.Image adIcon = s.nativeAd.getAdIcon();

                if(iconView != null && adIcon != null){
                    NativeAd.downloadAndDisplayImage(adIcon, iconView);
                }

                // Download and display the cover image.
                if(mediaView != null){
                    mediaView.setNativeAd(s.nativeAd);
                }

                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout)view.findViewById(R.id.ads_plugin_ad_choices_container);

                if(adChoicesContainer != null) {
                    // A new AdChoicesView is added to the freshly inflated layout, so it does not
                    // stack across reloads.
                    AdChoicesView adChoicesView = new AdChoicesView(context, s.nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                if(listener != null) {
                    listener.onLoaded(new AdEvent(6), slot);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // 统计点击
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "点击");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "点击");

                if(listener != null) {
                    listener.onClicked(new AdEvent(6), slot);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        s.nativeAd.loadAd();
        EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "请求");
        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "请求");
    }

    public void loadAllNativeRows() {
        if(nativeRowSlots != null) {
            for(int i = 0; i < nativeRowSlots.length; i++) {
                loadNativeRow(i);
            }
        }
    }

    public void loadNativeRow(final int slot) {
        if(nativeRowSlots == null || slot < 0 || slot >= nativeRowSlots.length) {
            return;
        }

        final NativeSlot s = nativeRowSlots[slot];

        if(TextUtils.isEmpty(s.placementId) || s.loaded || s.loading || !nativeRowEnabled) {
            return;
        }

        s.loading = true;
        s.requestTime = System.currentTimeMillis();

        // As for native slots: an earlier ad not on screen is destroyed here.
        if(s.nativeAd != s.shownAd) {
            s.nativeAd.destroy();
        }
        s.nativeAd = new NativeAd(context, s.placementId);
        s.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(adError.getErrorCode() == 1002) {

                }

                s.loading = false;
                s.loaded = false;

                if(listener != null) {
                    listener.onFailed(new AdEvent(9), slot, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the slot's current ad may fill it; an older request answering late does not.
                if(ad != s.nativeAd) {
                    return;
                }

                // 统计加载成功
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "加载成功");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "加载成功");
                s.loaded = true;
                s.loading = false;

                // 解除旧的视图注册
                if(s.shownAd != null) {
                    s.shownAd.unregisterView();
                    s.shownAd.destroy();
                }
                s.shownAd = s.nativeAd;

                // Clear the container before adding the new ad view.
                s.container.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(context);
                // Rows always use the 50 layout, and the configured size is ignored.
                View view = inflater.inflate(R.layout.native_50_ad_layout, s.container, false);
                // LinearLayout params are passed to a FrameLayout container here, so no gravity is
                // set.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                s.container.addView(view, params);

                ImageView iconView = (ImageView)view.findViewById(R.id.ads_plugin_native_ad_icon);
                TextView titleView = (TextView)view.findViewById(R.id.ads_plugin_native_ad_title);
                TextView bodyView = (TextView)view.findViewById(R.id.ads_plugin_native_ad_body);
                Button actionButton = (Button)view.findViewById(R.id.ads_plugin_native_ad_call_to_action);

                // Register the whole container, or only the ignore button, as clickable by the configured percentage.
                GameConfig config = AdAppHelper.getInstance(context).getAdConfig();

                // Rows use their own click percentage, with the same 0 to 99 comparison as native
                // slots.
                boolean clickWholeContainer = new Random().nextInt(100) < config.layoutConfig.nativeRowClickPercent;

                if(clickWholeContainer) {
                    s.nativeAd.registerViewForInteraction(s.container);
                }
                else {
                    List<View> clickableViews = new ArrayList<>();
                    View ignore = view.findViewById(R.id.ads_plugin_ignore_btn);
                    clickableViews.add(ignore);

                    s.nativeAd.registerViewForInteraction(s.container, clickableViews);
                }

                if (titleView != null) {
                    titleView.setText(s.nativeAd.getAdTitle());
                }

                if (bodyView != null) {
                    bodyView.setText(s.nativeAd.getAdBody());
                }

                if(actionButton != null){
                    actionButton.setText(s.nativeAd.getAdCallToAction());
                }

                // Download and display the ad icon.
                NativeAd.Image adIcon = s.nativeAd.getAdIcon();

                if(iconView != null && adIcon != null){
                    NativeAd.downloadAndDisplayImage(adIcon, iconView);
                }

                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout)view.findViewById(R.id.ads_plugin_ad_choices_container);

                if(adChoicesContainer != null) {
                    AdChoicesView adChoicesView = new AdChoicesView(context, s.nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                if(listener != null) {
                    listener.onLoaded(new AdEvent(9), slot);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // 统计点击
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "点击");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "点击");

                if(listener != null) {
                    listener.onClicked(new AdEvent(9), slot);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        s.nativeAd.loadAd();
        EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "请求");
        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "请求");
    }

    public void loadAllNativeFeeds() {
        if(nativeFeedSlots != null) {
            for(int i = 0; i < nativeFeedSlots.length; i++) {
                loadNativeFeed(i);
            }
        }
    }

    public void loadNativeFeed(final int slot) {
        if(nativeFeedSlots == null || slot < 0 || slot >= nativeFeedSlots.length) {
            return;
        }

        final NativeSlot s = nativeFeedSlots[slot];

        // Feeds may be requested again once an hour has passed since requestTime, even while still
        // marked as loaded.
        if(TextUtils.isEmpty(s.placementId)
                || (s.loaded && System.currentTimeMillis() - s.requestTime < AdAppHelper.hourMs)
                || s.loading || !nativeFeedEnabled) {
            return;
        }

        s.loading = true;
        s.requestTime = System.currentTimeMillis();

        // The feed ad held before, expired or failed or already handed to an ad screen, is done.
        if(s.nativeAd != null) {
            s.nativeAd.destroy();
        }
        s.nativeAd = new NativeAd(context, s.placementId);
        s.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(adError.getErrorCode() == 1002) {

                }

                s.loading = false;
                s.loaded = false;

                if(listener != null) {
                    listener.onFailed(new AdEvent(8), slot, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // 统计加载成功
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "加载成功");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "加载成功");
                s.loaded = true;
                // Feeds are not rendered here. The loaded NativeAd is kept for showNativeFeed or
                // launchFeedScreen to hand to an activity.
                s.loading = false;

                if(listener != null) {
                    listener.onLoaded(new AdEvent(8), slot);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // 统计点击
                EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "点击");
                AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "点击");

                if(listener != null) {
                    listener.onClicked(new AdEvent(8), slot);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        s.nativeAd.loadAd();
        EventTracker.getInstance(context).track("ADSDK_广告位", s.placementId, "请求");
        AdAppHelper.getInstance(context).getEventLogger().track("ADSDK_广告位", s.placementId, "请求");
    }

    /**
     * This runnable is reposted by getNativeView and by itself, holding the slot object and its
     * index.
     */
    class DelayedReload implements Runnable {

        private NativeSlot slot;
        private int slotIndex;

        public DelayedReload(NativeSlot slot, int slotIndex) {
            this.slot = slot;
            this.slotIndex = slotIndex;
        }

        @Override
        public void run() {
            // The reload fires only while the container is on screen and at least shortDelayMs has
            // passed since the last request. Otherwise it checks again every 1000 ms for as long
            // as refreshScheduled stays true. Clearing loaded and loading first is required,
            // because loadNativeSlot returns early if either is set.
            if(slot.container.isShown() && System.currentTimeMillis() - slot.requestTime >= AdAppHelper.shortDelayMs) {
                slot.loaded = false;
                slot.loading = false;
                // Clearing the flag here lets the next getNativeView call schedule a new reload
                // cycle. While it stays true, getNativeView does not post a second runnable.
                slot.refreshScheduled = false;
                loadNativeSlot(slotIndex);
            }
            else if(slot.refreshScheduled) {
                slot.container.postDelayed(new DelayedReload(slot, slotIndex), 1000);
            }
        }
    }

    /**
     * loading and loaded together gate new requests. requestTime drives both feed expiry and the
     * reload delay.
     */
    class NativeSlot {
        private String placementId;
        private MyFrameLayout container;
        private NativeAd nativeAd;
        private NativeAd shownAd;
        private long requestTime;
        private boolean loaded;
        private boolean loading;
        private boolean refreshScheduled;
        private int width;
        private int height;
    }

    /**
     * ready, loading and showing gate loadInterstitial. loadedTime is used for the one-hour
     * expiry.
     */
    class InterstitialSlot {
        public String placementId;
        public InterstitialAd interstitialAd;
        public boolean ready;
        public boolean loading;
        public boolean showing;
        public long loadStartTime;
        public int failCount;
        public long loadedTime;
    }
}
