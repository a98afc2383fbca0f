// Stand-in for the Facebook SDK's AppEventsLogger: keeps each logged event in memory instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** Every event logged in this process, in order: (event name, value). */
    public static final List<Pair<String, Double>> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        loggedEvents.add(new Pair<>(eventName, valueToSum));
    }
}
