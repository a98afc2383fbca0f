package com.bestgo.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.NativeAd;

/**
 * Shows the handed-over native ad full screen like AdActivity, for ads started from outside an
 * activity; with the AUTO_FINISH extra it closes itself once it is no longer visible.
 */
public class ScreenActivity extends Activity {

    public static NativeAd nativeAd;
    public static String placementId;
    public static int slotIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdActivity.showFullScreen(this, nativeAd);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getIntent().getBooleanExtra("AUTO_FINISH", false)) {
            finish();
        }
    }
}
