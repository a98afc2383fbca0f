/*
 * Builds a circular reveal animator for a view whose parent implements RevealViewGroup. It uses
 * ViewAnimationUtils on Lollipop and later unless the parent's ViewRevealManager disables native
 * reveal. Otherwise it uses the manager's own animator, driven by a RevealState.
 */
package ads.core;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimationHelper {
    // 是否支持原生
    private static final boolean sUseLollipopAPI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static Animator createRevealAnimator(View child, int centerX, int centerY, float startRadius, float endRadius){
        // Defaults the layer type to software.
        return createRevealWithLayer(child, centerX, centerY, startRadius, endRadius, View.LAYER_TYPE_SOFTWARE);
    }

    public static Animator createRevealWithLayer(View child, int centerX, int centerY, float startRadius, float endRadius, int layerType){
        // Throws before anything else whenever the parent, including a null parent, is not a
        // RevealViewGroup.
        if(!(child.getParent() instanceof RevealViewGroup)){
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");
        }
        ViewRevealManager mgr = ((RevealViewGroup) child.getParent()).getViewRevealManager();
        Animator anim;

        if(mgr.isNativeRevealDisabled() || !sUseLollipopAPI || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            ViewRevealManager.RevealState state = new ViewRevealManager.RevealState(child, centerX, centerY, startRadius, endRadius);
            anim = mgr.startReveal(state);
            // A layer-type listener is attached only when the requested layer type differs from
            // the child's current one.
            if(layerType != child.getLayerType()){
                anim.addListener(new ViewRevealManager.LayerTypeListener(state, layerType));
            }
        }else {
            anim = ViewAnimationUtils.createCircularReveal(child, centerX, centerY, startRadius, endRadius);
        }
        return anim;
    }

}
