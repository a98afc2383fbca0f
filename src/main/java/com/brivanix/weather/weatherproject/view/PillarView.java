package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled white tapering shape: narrow near the top, wider and rounded at the bottom, sized
 * from the measured width.
 */
public class PillarView extends View {

    private int width;
    private int height;
    private Path path;
    private Paint paint;

    public PillarView(Context context) {
        this(context, null);
    }

    public PillarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PillarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The top edge sits at half the width down, not from the top, so the shape's top depends
        // on width rather than height. The path is reset, so each draw holds only the shape for
        // the current size.
        path.reset();
        path.moveTo(width / 2 + scaled(10), width / 2 + scaled(40));
        path.lineTo(width / 2 - scaled(10), width / 2 + scaled(40));
        path.lineTo(width / 2 - scaled(20), height - scaled(20));
        // The control point at the bottom center rounds the base between the two lower corners.
        path.quadTo(width / 2, height, width / 2 + scaled(20), height - scaled(20));
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();

    }

    // Scales a size given on a 496-unit reference width to the current view width
    private float scaled(float size) {
        // Example: at width 248, scaled(20) returns 10, half the reference size.
        return width * size / 496f;
    }
}
