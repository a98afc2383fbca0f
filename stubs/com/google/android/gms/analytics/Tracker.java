// Stand-in for Google Analytics' Tracker: keeps each sent hit in memory instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    /**
     * Every hit sent while dry run was off, in order: the hit's fields (see HitBuilders) plus
     * "screenName", the screen name set on the tracker at the time, when one was set.
     */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    private final GoogleAnalytics analytics;
    private volatile String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    /** No advertising id exists here; the setting changes nothing. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Only hits passed to send are kept; the setting changes nothing. */
    public void enableExceptionReporting(boolean enabled) {
    }

    /** Only hits passed to send are kept; the setting changes nothing. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if (analytics.dryRun) {
            return;
        }
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        hits.add(hit);
    }
}
