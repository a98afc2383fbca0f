/*
 * Adapter wrapper whose per-item animation scales the item on both axes together, from scaleFrom
 * up to full size. Without an explicit value, scaleFrom is 0.5.
 */
package ads.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Recyclerview.Adapter 的装饰者模式, 实现的是显示 item 时的缩放动画效果
 * <p/>
 *
 */
public class ScaleInAdapter extends AnimatedAdapterWrapper {
    private final float scaleFrom;

    public ScaleInAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 0.5f);
    }

    public ScaleInAdapter(RecyclerView.Adapter adapter, float scaleFrom) {
        super(adapter);
        this.scaleFrom = scaleFrom;
    }

    @Override
    protected Animator[] createAnimators(View view) {
        // Example: with scaleFrom 0.5, the item grows from half size to full size over the
        // wrapper's duration.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f);
        return new ObjectAnimator[]{scaleX, scaleY};
    }
}
