/*
 * Draws a progress indicator: a ring of short, round-capped line segments over a rounded-rectangle
 * background, with an optional caption below. initialize computes the paints, background bounds
 * and contentSize once. It then asks DotLayoutCalculator for each segment's end points and for a
 * color gradient spread across dotCount entries. advance stores an offset and sends a message to
 * WeakHandler, which invalidates the view on the looper it was created on. onDraw shifts each
 * segment's color index by that offset, so successive offsets move the gradient around the ring.
 */
package ads.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 圆环点的进度条
 *
 */
public final class DotRingView extends View {
    /**
     * Holds the view only weakly, so queued messages do not keep the view alive. Messages that
     * arrive after the view is collected do nothing.
     */
    static class WeakHandler extends Handler {

        WeakReference<DotRingView> targetView;

        public WeakHandler(DotRingView view) {
            targetView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DotRingView view = targetView.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * 各点坐标
     */
    private List<LineSegment> dots;
    private Paint bgPaint;
    private Paint dotPaint;
    private int[] colors;
    private RectF bgRect;
    private float cornerRadius;
    private int dotCount;
    // 表明有没有文字
    private boolean hasText;
    /**
     * size 表示圆环区域大小，单位 px
     */
    private int size;
    /**
     * Rotation applied to the color index of every segment in onDraw.
     */
    private int offset;
    private Handler refreshHandler = new WeakHandler(this);
    private String text;
    private int padding;
    private Paint textPaint;
    private int textWidth;// 文字宽度
    private int textHeight;// 文字高度
    private int contentSize;// 内容宽度，用于文字居中

    /**
     * 构造方法
     *
     * @param context
     * @param size            小圆点坐标范围
     * @param bgColor         背景色
     * @param bgAlpha         背景色透明度
     * @param cornerRadius    圆角矩形圆角弯曲度，单位：px
     * @param dotHeight       每个小色点的高度
     * @param dotCount        要画几个点
     * @param dotAlpha        小圆点透明度
     * @param startColor      渐变开始颜色
     * @param endColor        渐变结束颜色
     * @param text            在圆环下方画上文字说明
     * @param textSize        文字大小
     * @param textColor       文字颜色
     * @param paddingBetween  文字与圆环之间的距离：单位：px
     * @param innerSizeRatio  圆环内圆半径/大圆半径
     * @param outerSizeRatio  圆环外圆半径/大圆半径
     */
    public DotRingView(Context context, int size, int bgColor, float bgAlpha, float cornerRadius, int dotHeight,
                       int dotCount, float dotAlpha, float innerSizeRatio, float outerSizeRatio, int startColor
            , int endColor, String text, float textSize, int textColor, float textAlpha, int paddingBetween
            , boolean hasText) {
        super(context);
        padding = paddingBetween;
        initialize(size, bgColor, bgAlpha, cornerRadius, dotHeight, dotCount, dotAlpha, innerSizeRatio
                , outerSizeRatio, startColor, endColor, text, textSize, textColor, textAlpha, hasText);
    }

    /**
     * 初始化
     * bgColor 表示背景色
     * dotHeight 每个小色点的高度
     * dotCount 要画几个点
     * innerSizeRatio 圆环内圆半径/大圆半径
     * outerSizeRatio 圆环外圆半径/大圆半径
     */
    private void initialize(int size, int bgColor, float bgAlpha, float cornerRadius, int dotHeight
            , int dotCount, float dotAlpha, float innerSizeRatio, float outerSizeRatio
            , int startColor, int endColor, String text, float textSize, int textColor
            , float textAlpha, boolean hasText) {

        this.hasText = hasText;
        // True only when the caller asked for text and the text is non-empty.
        this.hasText = this.hasText && (text != null && text.length() != 0);
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.dotCount = dotCount;

        // 背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        // The alpha fraction is scaled to 0 to 255. Example: 0.6 becomes 153.
        bgPaint.setAlpha((int) (255 * bgAlpha));

        // 点
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(dotHeight);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        // 文字
        if (text != null && text.length() != 0) {
            this.text = text;
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (255 * textAlpha));
            textPaint.setTextSize(textSize);
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            textHeight = rect.bottom - rect.top;
            textWidth = rect.right - rect.left;
        } else {
            // Without text the padding is zeroed, so it adds nothing to the sizes below.
            padding = 0;
        }
        // Example: size 100, textHeight 20 and padding 10 give a 130 by 130 background and
        // contentSize 130 with text. When hasText is false but text was given, the area is 100
        // wide and 130 tall, and contentSize is 100.
        if (this.hasText) {
            bgRect = new RectF(0, 0, this.size + textHeight + padding, this.size + textHeight + padding);
            contentSize = this.size + textHeight + padding;
        } else {
            bgRect = new RectF(0, 0, this.size, this.size + textHeight + padding);
            contentSize = this.size;
        }

        DotLayoutCalculator helper = new DotLayoutCalculator(dotCount);

        // Radii come from the ratios. Example: size 100 with ratios 0.5 and 0.8 gives 50 and 80.
        dots = helper.computeLines(this.size, (int) (this.size * innerSizeRatio), (int) (this.size * outerSizeRatio), dotCount, contentSize);
        colors = helper.computeColors(startColor, endColor, dotCount, (int) (255 * dotAlpha));

    }

    /**
     * 通知进度条动画
     */
    public void advance(int progress) {
        this.offset = progress;
        // Only the offset is set here. The redraw waits until the handler processes message 0, so
        // a caller on another thread does not touch the view directly.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the reported size matches the background bounds
        // computed in initialize.
        if (hasText) {
            setMeasuredDimension(size + textHeight + padding, size + textHeight + padding);
        } else {
            setMeasuredDimension(size, size + textHeight + padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);

        for (int i = 0; i < dotCount; i++) {
            LineSegment d = dots.get(i);
            // Example: dotCount 12, offset 5 and i 10 give color index (5 + 10) % 12 = 3.
            int idx = (offset + i) % dotCount;
            dotPaint.setColor(colors[idx]);
            canvas.drawLine(d.getStartX(), d.getStartY(), d.getEndX(), d.getEndY(), dotPaint);
        }
        // The text is drawn whenever non-empty text was given, even if hasText is false.
        if (text != null) {
            // Centres the text within contentSize and sets it in the band below the ring, padding
            // under the ring's bottom at y = size, with its descent at the bottom. For example,
            // contentSize 130 and textWidth 40 give x = 45.
            canvas.drawText(text, contentSize / 2 - textWidth / 2, size + padding + textHeight - textPaint.descent(), textPaint);
        }
    }
}
