package ads.core;

/**
 * The event logger type that the app and the ad code log to (AnalyticsEventLogger), with the
 * names its callers use mapped onto the four kinds of event it sends.
 */
public abstract class EventTracker2 {

    /**
     * These are the four sends; every alias below forwards to one of them.
     */
    public abstract void logSelection(String event, String action);

    public abstract void logStringParam(String event, String param, String value);

    public abstract void logLongParam(String event, String param, long value);

    public abstract void logValue(String event, long value);

    public void logEvent(String event, String action) {
        logSelection(event, action);
    }

    /**
     * The three-argument String forms all log one string parameter.
     */
    public void logEvent(String event, String param, String value) {
        logStringParam(event, param, value);
    }

    public void logEventWithLabel(String event, String param, String value) {
        logStringParam(event, param, value);
    }

    public void track(String event, String param, String value) {
        logStringParam(event, param, value);
    }

    /**
     * The overload is chosen by the value's type: a long goes to logLongParam and a String to
     * logStringParam.
     */
    public void track(String event, String param, long value) {
        logLongParam(event, param, value);
    }

    public void logValue(String event, String param, long value) {
        logLongParam(event, param, value);
    }
}
