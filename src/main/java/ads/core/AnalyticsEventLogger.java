/*
 * Sends app events to Firebase Analytics through one lazily created FirebaseAnalytics object held
 * by a static singleton. Each log method builds a Bundle with a single parameter, cleans the event
 * name and any custom parameter name with sanitizeEventName, and caps string values with
 * truncateValue before calling logEvent. The log methods and setCollectionEnabled read the static
 * instance rather than this, so getInstance must have run before any of them is called.
 */
package ads.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEventLogger extends EventTracker2 {

    private static AnalyticsEventLogger instance;
    private Context context;
    private FirebaseAnalytics analytics;

    public AnalyticsEventLogger(Context context) {
        this.context = context;
    }

    public static AnalyticsEventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsEventLogger(context);
        }
        return instance;
    }

    private FirebaseAnalytics getAnalytics() {
        // Created on first use; if FirebaseAnalytics.getInstance throws, the field stays null,
        // null is returned, and creation is tried again on the next call.
        if (analytics == null) {
            try {
                analytics = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {
            }
        }
        return analytics;
    }

    @Override
    public void logSelection(String event , String action) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString("action", truncateValue(action));
        analytics.logEvent(sanitizeEventName(event), bundle);
    }

    @Override
    public void logStringParam(String event, String param, String value) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString(sanitizeEventName(param), truncateValue(value));
        analytics.logEvent(sanitizeEventName(event), bundle);
    }

    @Override
    public void logLongParam(String event, String param, long value) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putLong(sanitizeEventName(param), value);
        analytics.logEvent(sanitizeEventName(event), bundle);
    }

    @Override
    public void logValue(String event, long value) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        Bundle bundle = new Bundle();
        // Uses Firebase's predefined value parameter key, so no sanitizing is needed for it.
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        analytics.logEvent(sanitizeEventName(event), bundle);
    }

    private String truncateValue(String value) {
        // Null and empty values pass through unchanged; longer strings keep their first 100
        // characters.
        if (!TextUtils.isEmpty(value) && value.length() > 100) {
            value = value.substring(0, 100);
        }
        return value;
    }

    private String sanitizeEventName(String event) {
        if (!TextUtils.isEmpty(event)) {
            // The letter prefix is added before the 40-character cut, so the result never exceeds
            // 40. Example: "3-day forecast" becomes "K3-day forecast", then each '-' and space
            // turns into '_', giving "K3_day_forecast".
            if (!Character.isLetter(event.charAt(0))) {
                event = "K" + event;
            }
            if (event.length() > 40) {
                event = event.substring(0, 40);
            }
            for (int i = 0; i < event.length(); i++) {
                if (!Character.isLetterOrDigit(event.charAt(i)) && event.charAt(i) != '_') {
                    // replace swaps every occurrence of that character at once, and the length
                    // does not change, so the loop index stays valid.
                    event = event.replace(event.charAt(i), '_');
                }
            }
        }
        return event;
    }

    /**
     * Enable or disable collection of event data.
     */
    public void setCollectionEnabled(boolean enabled) {
        FirebaseAnalytics analytics = instance.getAnalytics();
        analytics.setAnalyticsCollectionEnabled(enabled);
    }
}
