package ads.core;

/**
 * The app-events logger type (FacebookAnalytics): events with a numeric value.
 */
public abstract class AnalyticsTracker2 {

    /**
     * Each subclass decides how the value is sent with the event.
     */
    public abstract void logEvent(String event, double value);
}
