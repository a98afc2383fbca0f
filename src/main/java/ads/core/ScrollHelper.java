package ads.core;

import android.view.View;
import android.widget.ScrollView;

/**
 * Readies a settings page's scroll view: the list overscrolls at its ends, without a scroll bar.
 */
public class ScrollHelper {

    public static void setup(ScrollView scrollView) {
        // OVER_SCROLL_ALWAYS lets even a list that fits on the screen overscroll.
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollView.setVerticalScrollBarEnabled(false);
    }
}
