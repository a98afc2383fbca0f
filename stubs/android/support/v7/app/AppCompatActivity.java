// Stand-in for the support library's AppCompatActivity: the framework Activity, its Toolbar set as the framework action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * The framework action bar in the support type, or null when the activity has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper on every call, unlike the library's single instance.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
