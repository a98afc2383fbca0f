// Stand-in for williamchart 2.x's com.db.chart.view.LineChartView: draws each LineSet as a line with fill, dots and value labels.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;

import java.util.List;

public class LineChartView extends ChartView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap = Tools.fromDpToPx(4);

    // The plot area and value range of the current onDraw.
    private float left;
    private float right;
    private float top;
    private float bottom;
    private float low;
    private float high;

    public LineChartView(Context context) {
        super(context);
        labelPaint.setTextSize(Tools.fromDpToPx(12));
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(Tools.fromDpToPx(12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || data.isEmpty()) {
            return;
        }
        float dotRoom = 0;
        low = minValue;
        high = maxValue;
        if (!bordersSet) {
            low = Float.MAX_VALUE;
            high = -Float.MAX_VALUE;
        }
        for (ChartSet set : data) {
            dotRoom = Math.max(dotRoom, ((LineSet) set).getDotsRadius());
            if (!bordersSet) {
                for (Point point : set.getPoints()) {
                    low = Math.min(low, point.getValue());
                    high = Math.max(high, point.getValue());
                }
            }
        }

        // Room above and below the line for the value labels, and at the bottom for the X labels.
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float labelHeight = metrics.descent - metrics.ascent;
        left = getPaddingLeft() + borderSpacing;
        right = getWidth() - getPaddingRight() - borderSpacing;
        top = getPaddingTop() + dotRoom + gap + labelHeight;
        bottom = getHeight() - getPaddingBottom() - dotRoom - gap - labelHeight;
        labelPaint.setColor(((LineSet) data.get(0)).getColor());
        if (xyVisible) {
            bottom -= labelHeight + gap;
            if (bordersSet && step > 0) {
                float widest = 0;
                for (int value = minValue; value <= maxValue; value += step) {
                    widest = Math.max(widest, labelPaint.measureText(value + symbol));
                }
                left += widest + gap;
            }
        }

        drawAxes(canvas, metrics);
        for (ChartSet set : data) {
            drawLine(canvas, (LineSet) set, metrics);
        }
    }

    private void drawAxes(Canvas canvas, Paint.FontMetrics metrics) {
        if (xAxis) {
            canvas.drawLine(left, bottom, right, bottom, labelPaint);
        }
        if (yAxis) {
            canvas.drawLine(left, top, left, bottom, labelPaint);
        }
        if (!xyVisible) {
            return;
        }
        labelPaint.setTextAlign(Paint.Align.CENTER);
        List<Point> points = data.get(0).getPoints();
        float baseline = getHeight() - getPaddingBottom() - metrics.descent;
        for (int i = 0; i < points.size(); i++) {
            canvas.drawText(points.get(i).getLabel(), xOf(i, points.size()), baseline, labelPaint);
        }
        if (bordersSet && step > 0) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (int value = minValue; value <= maxValue; value += step) {
                canvas.drawText(value + symbol, left - gap,
                        yOf(value) - (metrics.ascent + metrics.descent) / 2, labelPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, LineSet set, Paint.FontMetrics metrics) {
        List<Point> points = set.getPoints();
        int count = points.size();
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = xOf(i, count);
            ys[i] = yOf(points.get(i).getValue());
        }

        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 0; i + 1 < count; i++) {
            if (set.isSmooth()) {
                // Catmull-Rom through the neighbours, as a cubic Bezier segment.
                int before = Math.max(i - 1, 0);
                int after = Math.min(i + 2, count - 1);
                path.cubicTo(xs[i] + (xs[i + 1] - xs[before]) / 6, ys[i] + (ys[i + 1] - ys[before]) / 6,
                        xs[i + 1] - (xs[after] - xs[i]) / 6, ys[i + 1] - (ys[after] - ys[i]) / 6,
                        xs[i + 1], ys[i + 1]);
            } else {
                path.lineTo(xs[i + 1], ys[i + 1]);
            }
        }

        if (set.hasFill()) {
            Path fill = new Path(path);
            fill.lineTo(xs[count - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getFillColor());
            canvas.drawPath(fill, linePaint);
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(set.getThickness());
        linePaint.setColor(set.getColor());
        canvas.drawPath(path, linePaint);

        float radius = set.getDotsRadius();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(set.getDotsColor());
        labelPaint.setColor(set.getColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            if (radius > 0) {
                canvas.drawCircle(xs[i], ys[i], radius, linePaint);
            }
            Point point = points.get(i);
            float baseline = point.isShowTop()
                    ? ys[i] - radius - gap - metrics.descent
                    : ys[i] + radius + gap - metrics.ascent;
            canvas.drawText(Math.round(point.getValue()) + symbol, xs[i], baseline, labelPaint);
        }
    }

    /** The centre of column index of count equal columns across the plot area. */
    private float xOf(int index, int count) {
        return left + (right - left) * (index + 0.5f) / count;
    }

    /** The height of a value between the bottom and top border values. */
    private float yOf(float value) {
        float range = high - low;
        if (range == 0) {
            range = 1;
        }
        return bottom - (bottom - top) * (value - low) / range;
    }
}
