// Stand-in for williamchart 2.x's com.db.chart.model.LineSet: a line's points and its look (colour, fill, dots, smoothing, thickness).
package com.db.chart.model;

import android.graphics.Color;

public class LineSet extends ChartSet {
    private int color = Color.BLACK;
    private boolean hasFill;
    private int fillColor;
    private int dotsColor = Color.BLACK;
    private boolean smooth;
    private float dotsRadius;
    private float thickness = 1;

    public LineSet() {
    }

    public void addPoint(Point point) {
        add(point);
    }

    public LineSet setColor(int color) {
        this.color = color;
        return this;
    }

    /** Fills the area under the line with this colour. */
    public LineSet setFill(int color) {
        hasFill = true;
        fillColor = color;
        return this;
    }

    public LineSet setDotsColor(int color) {
        dotsColor = color;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        this.smooth = smooth;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        dotsRadius = radius;
        return this;
    }

    public LineSet setThickness(float thickness) {
        this.thickness = thickness;
        return this;
    }

    // Read by LineChartView.

    public int getColor() {
        return color;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public float getDotsRadius() {
        return dotsRadius;
    }

    public float getThickness() {
        return thickness;
    }
}
