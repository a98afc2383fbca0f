package ads.core;

import android.content.Context;

/**
 * The name the ad code uses for EventLogger (getInstance is EventLogger's).
 */
public class EventTracker extends EventLogger {

    /**
     * The constructor is private, so no EventTracker is ever built; EventTracker.getInstance
     * returns the EventLogger singleton.
     */
    private EventTracker(Context context) {
        super(context);
    }
}
