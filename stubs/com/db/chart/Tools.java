// Stand-in for williamchart 2.x's com.db.chart.Tools: dp to pixel conversion.
package com.db.chart;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
