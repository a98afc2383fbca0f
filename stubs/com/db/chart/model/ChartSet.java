// Stand-in for williamchart 2.x's com.db.chart.model.ChartSet: the points of one data set, as handed to ChartView.addData.
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartSet {
    private final List<Point> points = new ArrayList<Point>();

    void add(Point point) {
        points.add(point);
    }

    /** The points in the order added (read by the chart view). */
    public List<Point> getPoints() {
        return points;
    }
}
