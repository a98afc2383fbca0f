// Stand-in for the support library's v7 SearchView: the framework SearchView (its OnQueryTextListener is inherited).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the library's class, this is an android.widget.SearchView.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
