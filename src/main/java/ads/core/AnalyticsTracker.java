/*
 * Builds one Google Analytics tracker when the object is constructed and sends screen-view and
 * timing hits through it. Automatic activity tracking is off, so screens are reported only when
 * trackScreen is called, while advertising-ID collection and exception reporting are on.
 */
package ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker{
    private Tracker tracker;

    private Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setDryRun(false);
        tracker=analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(false);
    }


    public void trackScreen(String screenName){
        // The screen name stays set on the tracker, so later hits sent through this tracker carry
        // it as well.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackTiming(@NonNull String category, @NonNull String name, long time){
        tracker.send(new HitBuilders.TimingBuilder(category, name, time).build());
    }


}
