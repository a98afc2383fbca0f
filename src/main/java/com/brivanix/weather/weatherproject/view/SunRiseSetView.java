/*
 * Draws a sunrise-to-sunset dial: a dashed semicircle over a baseline, a filled area under the arc
 * up to the sun's position, a sun bitmap at that point, dots at both ends and time labels beneath
 * them. onMeasure turns the view size into shared geometry fields (arcBounds, arcRadius, unitSize,
 * sunSize) that every draw helper reads, so drawing depends on a measure pass having run.
 * setSunTime formats the labels and maps the current time to an angle from 0 to 180 degrees.
 * start() replays the sweep from zero to that angle over animDuration by scaling the angle with
 * animatorValue as a percentage.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.TimeZoneModel;

import ads.core.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SunRiseSetView extends View {
    /**
     * Sun position along the arc in degrees: 0 is the left end, 90 the top, 180 the right end;
     * setSunTime keeps it within 0 to 180.
     */
    private float angle = 100;//角度
    /**
     * Default labels, shown until setSunTime replaces them; drawText also uses their length to
     * place them.
     */
    private String sunRiseTime = "06:00";
    private String sunSetTime = "18:00";
    /**
     * Left, top, right and bottom of the square that bounds the arc's circle, filled in by
     * onMeasure.
     */
    private float[] arcBounds = new float[4];
    private Context mContext = null;
    private Bitmap sunBitmap;
    private float viewWidth;
    private float viewHeight;
    /**
     * Layout unit (14dp) used for the label band under the baseline and for text offsets.
     */
    private float unitSize;
    private float arcRadius;
    private float sunSize = 0;
    public static final long animDuration = 1500;
    /**
     * Percentage of angle currently drawn; it starts at 100 so the full position shows before any
     * animation runs.
     */
    private int animatorValue = 100;
    private ValueAnimator valueAnimator;

    public SunRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SunRiseSetView(Context context) {
        super(context);
        init(context);
    }

    public SunRiseSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The animator counts an int from 0 to 100 at a constant rate, so the drawn sweep grows
        // evenly over animDuration.
        valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(AnimUpdate.getListener(this));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 100 at end or on cancel leaves the view at the full angle even when
                // a sweep is stopped halfway.
                animatorValue = 100;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorValue = 100;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mContext = context;

    }

    public void setValueAnimator(ValueAnimator animator) {
        // The animated value is cast to int, so the animator passed in must produce ints, as the
        // ofInt animator built in init does.
        animatorValue = (int) animator.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 测量View的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        unitSize = DisplayUtils.dpToPx(getContext(), 14);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // In UNSPECIFIED mode neither branch runs, so the size keeps its previous value, which is
        // 0 on the first measure; the same holds for height below.
        if (widthMode == MeasureSpec.AT_MOST) {
            viewWidth = DisplayUtils.dpToPx(getContext(), 250);
        }
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // The extra 1.2 units below the 150dp area leave room for the time labels under the
            // baseline.
            viewHeight = DisplayUtils.dpToPx(getContext(), 150) + ((float) (unitSize * 1.2));
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // A wide view takes its radius from the height, otherwise from the width. Example: with
        // unitSize 14, width 250 and height 166.8, 250 is not greater than 2 × 150 = 300, so the
        // radius is 0.35 × 250 = 87.5.
        arcRadius = viewWidth > 2 * (viewHeight - unitSize * 1.2) ? (float) (viewHeight * 0.8 - unitSize * 1.2) : (float) (viewWidth * 0.35);
        arcBounds[0] = viewWidth / 2 - arcRadius;
        // The circle's centre sits on the baseline at 0.9 × height − 1.2 units, so only the upper
        // half of this square is visible. With the example sizes the baseline is at 133.32 and the
        // top at 45.82.
        arcBounds[1] = (float) (viewHeight * 0.9 - unitSize * 1.2 - arcRadius);
        arcBounds[2] = viewWidth / 2 + arcRadius;
        arcBounds[3] = (float) (viewHeight * 0.9 - unitSize * 1.2 + arcRadius);
        sunSize = DisplayUtils.toPixels(getContext(), 24.57f);
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    /**
     * 开始进行绘制
     */
    private void drawView(Canvas canvas) {
        // Helpers paint in order: the dashed outline first, then the fill over it, then labels,
        // baseline and end dots, and the sun last so it sits on top.
        drawDashedArc(canvas, ContextCompat.getColor(mContext, R.color.sun_rise_set));
        drawArc(canvas, ContextCompat.getColor(mContext, R.color.sun_area));
        drawPath(canvas, ContextCompat.getColor(mContext, R.color.sun_area));
        drawText(canvas, ContextCompat.getColor(mContext, R.color.transparent_70p));
        drawLine(canvas, ContextCompat.getColor(mContext, R.color.sun_rise_set));
        drawCircle(canvas, ContextCompat.getColor(mContext, R.color.sun_rise_set));
        // At angle 0, which setSunTime sets up to sunrise, no sun is drawn; after sunset it rests
        // at the right end.
        if (angle > 0)
            drawSunImg(canvas);
    }

    /*************************************************************
     * 绘制水平基线
     *
     * @param canvas 画布
     * @param color  线条颜色
     *************************************************************/
    private void drawLine(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(DisplayUtils.toPixels(getContext(), 0.5f));
        // The baseline runs across the full width at the circle's centre height, so it passes
        // through both ends of the arc.
        canvas.drawLine(0, (int) (viewHeight * 0.9 - unitSize * 1.2), viewWidth, (int) (viewHeight * 0.9 - unitSize * 1.2), paint);
    }

    /*************************************************************
     * 绘制虚线弧形
     *
     * @param canvas 画布
     * @param color  颜色
     *************************************************************/
    private void drawDashedArc(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(DisplayUtils.toPixels(getContext(), 0.5f));
        float d = DisplayUtils.dpToPx(getContext(), 2);
        // Dashes and gaps are each 2dp long, and the pattern is shifted by a phase of 1.
        paint.setPathEffect(new DashPathEffect(new float[]{d, d, d, d}, 1));
        paint.setStyle(Paint.Style.STROKE);
        RectF arcRect = new RectF();
        arcRect.set((int) arcBounds[0], (int) arcBounds[1],
                (int) arcBounds[2], (int) arcBounds[3]);
        // Canvas angles run clockwise from 3 o'clock, so starting at 180 (the left end) and
        // sweeping 180 traces the upper half over the top.
        canvas.drawArc(arcRect, 180, 180, false, paint);
    }

    /*************************************************************
     * 绘制实现
     *
     * @param canvas 画布
     * @param color  颜色
     *************************************************************/
    private void drawArc(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        RectF arcRect = new RectF();
        arcRect.set((int) arcBounds[0], (int) arcBounds[1],
                (int) arcBounds[2], (int) arcBounds[3]);
        // With useCenter false the fill covers only the area between the arc and its chord;
        // drawPath adds the triangle below that chord so the whole area under the arc is filled.
        canvas.drawArc(arcRect, 180, angle * animatorValue / 100, false, paint);
    }

    /*************************************************************
     * 绘制扇形,扇形是由路径构成的，所以使用路径画布
     *
     * @param canvas 画布
     * @param color  颜色
     *************************************************************/
    private void drawPath(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // The triangle runs from the arc's left end on the baseline, to the sun's point on the
        // arc, then straight down to the baseline under the sun.
        path.moveTo((int) arcBounds[0], (int) (viewHeight * 0.9 - unitSize * 1.2));
        path.lineTo(getArcPointX(angle * animatorValue / 100),
                getArcPointY(angle * animatorValue / 100));
        path.lineTo(getArcPointX(angle * animatorValue / 100),
                (int) (viewHeight * 0.9 - unitSize * 1.2));
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawSunImg(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (sunBitmap == null) {
            // The bitmap is decoded on the first draw that shows the sun and reused on later
            // draws.
            sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.litte_sun);
        }
        if (sunBitmap != null) {
            Matrix matrix = new Matrix();
            // Scales the bitmap to a square of side sunSize whatever its own size.
            matrix.postScale(sunSize / sunBitmap.getWidth(), sunSize / sunBitmap.getHeight());//实现图片的缩放
            // Shifts the scaled square so its centre lands on the sun's point on the arc.
            matrix.postTranslate(getArcPointX(angle * animatorValue / 100) - sunSize / 2f,
                    getArcPointY(angle * animatorValue / 100) - sunSize / 2f);

            canvas.drawBitmap(sunBitmap, matrix, paint);
        }
    }

    /**
     * 绘制点
     */
    private void drawCircle(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The dots mark both ends of the arc on the baseline; their radius follows the arc radius,
        // e.g. 87.5 / 15 ≈ 5.8.
        canvas.drawCircle(arcBounds[0],
                ((float) (viewHeight * 0.9 - unitSize * 1.2)), arcRadius / 15, paint);
        canvas.drawCircle(arcBounds[2],
                ((float) (viewHeight * 0.9 - unitSize * 1.2)), arcRadius / 15, paint);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), 12));
        // Each label is moved left by a quarter unit per character so it sits roughly centred
        // under its end. For example, a 10-character label at unitSize 14 shifts by 35.
        canvas.drawText(sunRiseTime, (float) (arcBounds[0] - unitSize * 0.25 * sunRiseTime.length()),
                (float) (viewHeight - unitSize * 0.6), paint);
        canvas.drawText(sunSetTime, (float) (arcBounds[2] - unitSize * 0.25 * sunSetTime.length()),
                (float) (viewHeight - unitSize * 0.6), paint);
    }

    //计算扇形边缘各点角度位置所在坐标的方法

    public int getArcPointX(double angle) {
        // x = left + r(1 − cos θ): at 0° this gives the left edge, at 90° the centre, and at 180°
        // the right edge. With the example bounds, 90° gives 37.5 + 87.5 = 125, truncated to int.
        return (int) (arcBounds[0] + arcRadius * (1 - Math.cos(2 * Math.PI * angle / 360)));
    }


    public int getArcPointY(double angle) {
        // y = top + r(1 − sin θ): at 0° and 180° this gives the baseline, and at 90° the top of
        // the arc. With the example bounds, 90° gives 45.82, truncated to 45.
        return (int) (arcBounds[1] + arcRadius * (1 - Math.sin(2 * Math.PI * angle / 360)));
    }

    /**
     * 获取当前时刻的对应的角度
     */
    public float getAngle(Long sunrise, Long sunset, Long currentTime) {
        // Only times strictly between sunrise and sunset map linearly onto 0 to 180 degrees;
        // anything else, or a sunset not after sunrise, gives 0. Example: sunrise 6:00, sunset
        // 18:00, now 12:00 gives 180 × 6/12 = 90.
        if (currentTime < sunset && currentTime > sunrise && sunset > sunrise)
            return 180.0F * (currentTime - sunrise) / (sunset - sunrise);
        return 0;
    }

    /**
     * 设置日出日落时间
     */
    public void setSunTime(long sunrise, long sunset, TimeZoneModel timezone) {
        // Times are formatted as 24-hour HH:mm; without a usable timezone id they use the device's
        // default zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (timezone != null && !TextUtils.isEmpty(timezone.getTimezoneId())) {
            format.setTimeZone(TimeZone.getTimeZone(timezone.getTimezoneId()));
        }
        sunRiseTime = getResources().getString(R.string.sunrise_title) + " " + format.format(sunrise);
        sunSetTime = getResources().getString(R.string.sunset_title) + " " + format.format(sunset);
        long currentTime = System.currentTimeMillis();
        // The angle is clamped at each end, so the sun sits at 0 up to sunrise and at 180 from
        // sunset on; only times in between go through getAngle.
        if (currentTime <= sunrise) {
            angle = 0;
            invalidate();
        } else if (currentTime >= sunset) {
            angle = 180;
            invalidate();
        } else {
            angle = getAngle(sunrise, sunset, currentTime);
            invalidate();
        }
    }

    public void start() {
        // The guard keeps a second call from restarting a sweep that is already in progress.
        if (!valueAnimator.isStarted() && !valueAnimator.isRunning()) {
            valueAnimator.start();
        }
    }

    public void cancel() {
        // Cancelling fires the cancel listener, which snaps the view to the full angle.
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
    }
}
