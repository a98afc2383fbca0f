// Part of the ad stand-ins (Google Mobile Ads, Facebook Audience Network): the app's activity in front, on
// which a stand-in interstitial shows its dialog, since a dialog needs an activity's window.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class FrontActivity implements Application.ActivityLifecycleCallbacks {

    private Activity resumed;

    /** Follows the activities of the context's application from now on. */
    public FrontActivity(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /** The resumed activity; null while none is. */
    public Activity get() {
        return resumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
