/*
 * Sends Google Analytics hits through one Tracker held by a shared instance that is made on first
 * use. Three senders build event hits: one with category and action, one that adds a label, and
 * one that adds a label and a value. logScreen sends a screen view. Each alias method forwards to
 * exactly one sender, so a change to a sender changes every alias routed to it.
 */
package ads.core;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics event hits (category, action, optional label and value) and screen views.
 * The app calls it EventLogger and the ad code EventTracker; the names are mapped onto
 * sendEvent, sendEventWithLabel and trackEventWithValue.
 */
public class EventLogger {

    /**
     * Created on the first getInstance call and kept for the life of the process; it is built from
     * the application context, so no activity is held.
     */
    private static EventLogger instance;
    private final Tracker tracker;

    /**
     * Protected so EventTracker can extend it; each construction asks GoogleAnalytics for a new
     * Tracker.
     */
    protected EventLogger(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
    }

    public static EventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogger(context.getApplicationContext());
        }
        return instance;
    }

    public void sendEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void sendEventWithLabel(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackEventWithValue(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue(value).build());
    }

    public void logScreen(String screenName) {
        // The screen name stays set on the tracker, so later event hits also carry it until the
        // next logScreen.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEvent(String category, String action) {
        sendEvent(category, action);
    }

    public void logOccurrence(String category, String action) {
        sendEvent(category, action);
    }

    /**
     * Sends a plain event hit, the same as sendEvent, not a user property.
     */
    public void setUserProperty(String category, String action) {
        sendEvent(category, action);
    }

    public void logEvent(String category, String action, String label) {
        sendEventWithLabel(category, action, label);
    }

    public void trackEvent(String category, String action, String label) {
        sendEventWithLabel(category, action, label);
    }

    public void track(String category, String action, String label) {
        sendEventWithLabel(category, action, label);
    }

    public void track(String category, String action, String label, long value) {
        trackEventWithValue(category, action, label, value);
    }
}
