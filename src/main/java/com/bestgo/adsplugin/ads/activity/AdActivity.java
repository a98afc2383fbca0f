package com.bestgo.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestgo.adsplugin.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the native ad handed over in the static fields full screen; the caller sets them before
 * starting the activity.
 */
public class AdActivity extends Activity {

    public static NativeAd nativeAd;
    public static String placementId;
    public static int slotIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFullScreen(this, nativeAd);
    }

    /**
     * Fills the whole screen with the native layout that has media, shows the ad's texts, icon
     * and media and registers them for interaction; without an ad the activity closes.
     */
    static void showFullScreen(Activity activity, NativeAd ad) {
        if (ad == null) {
            activity.finish();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.native_media_ad_content, null);
        activity.setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.ads_plugin_native_ad_title);
        TextView body = (TextView) view.findViewById(R.id.ads_plugin_native_ad_body);
        MediaView media = (MediaView) view.findViewById(R.id.ads_plugin_native_ad_media);
        Button action = (Button) view.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        title.setText(ad.getAdTitle());
        body.setText(ad.getAdBody());
        action.setText(ad.getAdCallToAction());
        media.setNativeAd(ad);
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), (ImageView) view.findViewById(R.id.ads_plugin_native_ad_icon));

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(body);
        clickableViews.add(media);
        clickableViews.add(action);
        ad.registerViewForInteraction(view, clickableViews);
    }
}
