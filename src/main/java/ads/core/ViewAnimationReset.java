/*
 * Returns a view's alpha, scale, translation and rotation to their neutral values.
 * AnimatedAdapterWrapper uses this on binds that skip the animation.
 */
package ads.core;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 *         RecyclerView item 重置
 */
public final class ViewAnimationReset {
    /**
     * 重置重用的 item 时 item 的各个属性的值，可以避免 RecyclerView 的显示问题
     * 也可以用来复位 view 的各个属性值
     *
     * @param view
     */
    public static void resetView(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // The pivot goes to the centre of the measured size, so an unmeasured view ends up with
        // its pivot at 0.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clears the interpolator and start delay on the view's property animator, so later
        // animate() calls do not inherit them.
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
