/*
 * Draws a white round hub with three curved blades spaced 120 degrees apart inside a square, and
 * spins the whole view with an endless linear rotation. onMeasure squares the view to its smaller
 * side and recomputes the geometry, onDraw paints it, and setWindVelocity followed by start()
 * decides how fast it turns.
 */
package com.brivanix.weather.weatherproject.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class WindPath extends View {
    private Paint paint;
    private float x1, y1;
    private float startX, startY;
    private float x2, y2;
    private float x3, y3;
    private float cx, cy;
    private float width, height;
    private float quadControlX, quadControlY;
    /**
     * Range 1 to 17 once set through setWindVelocity; the default 1 gives a 1700 ms turn.
     */
    private int windVelocity = 1;
    private RotateAnimation rotateAnimation;

    public WindPath(Context context) {
        this(context, null);
    }

    public WindPath(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindPath(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windVelocity = 1;
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindPath(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        windVelocity = 1;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // Pivot at half the view's own width and height, so the view turns about the hub centre.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the smaller side, e.g. a 300 by 200 spec becomes 200 by 200, so the geometry below
        // can use width alone.
        if (height > width) {
            height = width;
        } else {
            width = height;
        }
        // Geometry must be recomputed on every measure because each coordinate scales with width.
        init();
        setMeasuredDimension((int) width, (int) height);
    }

    private void init() {
        startX = width / 2;
        // At width 496 the blade starts at (248, 228) just above the hub, arcs through controls
        // (268, 198) and (268, 188) to the top edge at (248, 0), and returns via control (238,
        // 99).
        startY = (width / 2) - scaled(20);
        x1 = (width / 2) + scaled(20);
        y1 = (width / 2) - scaled(50);
        x2 = x1;
        y2 = (width / 2) - scaled(60);
        x3 = (width / 2);
        y3 = 0;
        quadControlX = (width / 2) - scaled(10);
        quadControlY = y1 / 2;
        cx = width / 2;
        cy = width / 2;
    }

    /**
     * Scales a length given for a 496-unit square to the actual width, e.g. scaled(20) at width 248
     * gives 10.
     */
    private float scaled(float f) {
        return width * f / 496;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The blade rotations in drawPath stay on the canvas until this save is restored.
        canvas.save();
        drawCircle(canvas);
        drawPath(canvas);
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.drawCircle(cx, cy, scaled(20), paint);
    }

    private void drawPath(Canvas canvas) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        // Closes the blade back to its start, so the filled shape is a curved leaf.
        path.quadTo(quadControlX, quadControlY, startX, startY);
        canvas.drawPath(path, paint);
        // Rotations accumulate: the second blade is drawn at 120 degrees and the third at 240.
        canvas.rotate(120, cx, cy);
        canvas.drawPath(path, paint);
        canvas.rotate(120, cx, cy);
        canvas.drawPath(path, paint);
    }

    public void setWindVelocity(int wind) {
        // 0 becomes 1 and anything above 17 becomes 17, so the duration in start() stays between
        // 1700 and 100 ms; negative values pass through unchanged.
        if (wind == 0) {
            wind = 1;
        }
        windVelocity = wind > 17 ? 17 : wind;
    }

    public void start() {
        cancel();
        // Duration shrinks 100 ms per unit of velocity, e.g. velocity 5 gives a 1300 ms turn; it
        // takes effect only when start() is called again.
        rotateAnimation.setDuration(1800 - (windVelocity) * 100);
        startAnimation(rotateAnimation);

    }

    public void cancel() {
        clearAnimation();
    }
}
