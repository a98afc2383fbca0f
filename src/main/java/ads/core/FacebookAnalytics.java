package ads.core;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalytics extends AnalyticsTracker2 {


    private static FacebookAnalytics instance;
    private Context context;
    private AppEventsLogger logger;

    public FacebookAnalytics(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the singleton's lifetime; later contexts are ignored.
     */
    public static FacebookAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookAnalytics(context);
        }
        return instance;
    }

    private AppEventsLogger getLogger() {
        if (logger == null) {
            // If creation throws, null is returned (the event is then not logged) and creation is
            // tried again on the next call.
            try {
                logger = AppEventsLogger.newLogger(context);
            } catch (Exception e) {
            }
        }
        return logger;
    }

    @Override
    public void logEvent(String event , double value) {
        if (getLogger() != null) {
            getLogger().logEvent(event, value);
        }
    }
}
