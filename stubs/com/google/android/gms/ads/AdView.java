// Stand-in for Google Mobile Ads' banner AdView: a placeholder box naming its unit id once loaded (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /** Nothing runs in the background here, so there is nothing to resume. */
    public void resume() {
    }

    /** Nothing runs in the background here, so there is nothing to pause. */
    public void pause() {
    }
}
