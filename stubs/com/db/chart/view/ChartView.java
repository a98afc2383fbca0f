// Stand-in for williamchart 2.x's com.db.chart.view.ChartView: the data sets and axis settings of a chart, drawn by its subclass.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.ChartSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartView extends View {

    public enum GridType {
        NONE
    }

    // Read by the subclass when it draws.
    final List<ChartSet> data = new ArrayList<ChartSet>();
    boolean shown;
    boolean xAxis = true;
    boolean yAxis = true;
    boolean xyVisible = true;
    float borderSpacing;
    boolean bordersSet;
    int minValue;
    int maxValue;
    int step;
    String symbol = "";

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes every data set; nothing is drawn until the next show(). */
    public void reset() {
        data.clear();
        shown = false;
        invalidate();
    }

    public void addData(ChartSet set) {
        data.add(set);
    }

    /** Draws the data added so far. */
    public void show() {
        shown = true;
        invalidate();
    }

    /** Whether the X axis line is drawn under the chart. */
    public ChartView setXAxis(boolean visible) {
        xAxis = visible;
        return this;
    }

    /** Whether the Y axis line is drawn left of the chart. */
    public ChartView setYAxis(boolean visible) {
        yAxis = visible;
        return this;
    }

    /** Space in pixels between the view's sides and the chart. */
    public ChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    /** The values at the bottom and top of the chart, and the step between Y labels. */
    public ChartView setAxisBorderValues(int minValue, int maxValue, int step) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        bordersSet = true;
        return this;
    }

    /** NONE, the only grid type, draws no grid lines. */
    public ChartView setGrid(GridType type, Paint paint) {
        return this;
    }

    /** Whether the X labels (point labels) and Y labels (values at each step) are drawn. */
    public void setXYvisible(boolean visible) {
        xyVisible = visible;
        invalidate();
    }

    /** A suffix written after every value label, such as a unit. */
    public void setSymbol(String symbol) {
        this.symbol = symbol == null ? "" : symbol;
        invalidate();
    }
}
