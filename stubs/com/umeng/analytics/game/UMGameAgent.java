// Stand-in for Umeng's UMGameAgent: there is no online config here, so every parameter is empty.
package com.umeng.analytics.game;

import android.content.Context;

public final class UMGameAgent {

    private UMGameAgent() {
    }

    /** Always "": callers then fall back to their local settings. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
