// Stand-in for williamchart 2.x's com.db.chart.model.Point: one labelled value of a line; showTop puts its value label above the dot.
package com.db.chart.model;

public class Point {
    private final String label;
    private final float value;
    private boolean showTop = true;

    public Point(String label, float value) {
        this.label = label;
        this.value = value;
    }

    /** True draws the value label above the dot, false below it. */
    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public boolean isShowTop() {
        return showTop;
    }
}
