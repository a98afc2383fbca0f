/*
 * Animates a circular reveal by clipping a view's drawing to a circle whose radius an
 * ObjectAnimator moves. startReveal builds the animator through createAnimator and records the
 * state under both the target and the animator, but does not start it; the caller must start the
 * returned animator. Each frame sets the radius through REVEAL_PROPERTY, which invalidates the
 * target. Once the shared listener has marked the state active, transform applies the clip for the
 * current radius.
 */
package ads.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.Property;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs at most one tracked reveal per target view and clips that view's drawing to a circle whose
 * radius is animated. State is kept in two maps: transform() looks it up by view, and the listener
 * looks it up by animator.
 */
public class ViewRevealManager {
    /**
     * Shared instance; animators use it to write RevealState.radius.
     */
    public static final RevealProperty REVEAL_PROPERTY = new RevealProperty();
    private final Map<View, RevealState> revealStates = new HashMap<>();
    private final RevealClipper clipper;
    private final Map<Animator, RevealState> animators = new HashMap<>();
    /**
     * One listener is shared by every animator this helper creates. Start marks the state active
     * so transform() begins clipping. Cancel and end both drop the state from both maps, after which
     * transform() leaves the target unclipped.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        public void onAnimationStart(Animator animation) {
            getRevealState(animation).setActive(true);
        }

        public void onAnimationCancel(Animator animation) {
            finishReveal(animation);
        }

        public void onAnimationEnd(Animator animation) {
            finishReveal(animation);
        }

        private void finishReveal(Animator animation) {
            RevealState reveal = getRevealState(animation);
            // A cancel is followed by an end; the first of them has already dropped the state.
            if (reveal == null) {
                return;
            }
            reveal.setActive(false);
            // A newer reveal on the same view keeps its entry.
            if (revealStates.get(reveal.getTarget()) == reveal) {
                revealStates.remove(reveal.getTarget());
            }
            animators.remove(animation);
        }
    };

    public ViewRevealManager(RevealClipper clipper) {
        this.clipper = clipper;
    }

    public ViewRevealManager() {
        this(new CircleClipper());
    }

    Animator startReveal(RevealState reveal) {
        Animator anim = this.createAnimator(reveal);
        // A second reveal on the same view replaces the first one's entry here, while the older
        // animator stays in animators until it finishes.
        this.revealStates.put(reveal.getTarget(), reveal);
        this.animators.put(anim, reveal);
        return anim;
    }

    protected Animator createAnimator(RevealState reveal) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(reveal, REVEAL_PROPERTY, new float[]{reveal.startRadius, reveal.endRadius});
        anim.addListener(this.getAnimatorListener());
        return anim;
    }

    protected final AnimatorListenerAdapter getAnimatorListener() {
        return this.animatorListener;
    }

    protected final RevealState getRevealState(Animator animation) {
        return this.animators.get(animation);
    }


    protected boolean isNativeRevealDisabled() {
        return false;
    }

    /**
     * Returns the clipper's answer only while the state is active; with no state, or before
     * onAnimationStart, it returns false and leaves the canvas unclipped.
     */
    public final boolean transform(Canvas canvas, View target) {
        RevealState state = this.revealStates.get(target);
        boolean requiresNewDraw;
        if (state == null) {
            requiresNewDraw = false;
        } else if (state.getTarget() != target) {
            throw new IllegalStateException("Inconsistency detected, contains incorrect target view");
        } else {
            requiresNewDraw = !state.active ? false : clipper.clip(canvas, target, state);
        }
        return requiresNewDraw;
    }

    /**
     * Switches the target to the given layer type for the animation. On cancel or end it restores
     * the type the target had when this listener was constructed, so it must be created before
     * anything else changes that type.
     */
    static class LayerTypeListener extends AnimatorListenerAdapter {
        private RevealState reveal;
        private int targetLayerType;
        private int originalLayerType;

        LayerTypeListener(RevealState reveal, int targetLayerType) {
            this.reveal = reveal;
            this.targetLayerType = targetLayerType;
            this.originalLayerType = reveal.target.getLayerType();
        }

        public void onAnimationStart(Animator animation) {
            this.reveal.getTarget().setLayerType(this.targetLayerType, null);
        }

        public void onAnimationCancel(Animator animation) {
            this.reveal.getTarget().setLayerType(this.originalLayerType, null);
        }

        public void onAnimationEnd(Animator animation) {
            this.reveal.getTarget().setLayerType(this.originalLayerType, null);
        }
    }

    /**
     * Raw Property over Float values; set and get cast their object to RevealState and so fail for
     * any other object.
     */
    static final class RevealProperty extends Property {
        RevealProperty() {
            super(Float.class, "supportCircularReveal");
        }

        public void setRadius(RevealState reveal, Float value) {
            reveal.radius = value;
            // Invalidating makes the target redraw, so the new radius takes effect on the next
            // draw.
            reveal.target.invalidate();
        }

        public Float getRadius(RevealState reveal) {
            return reveal.getRadius();
        }

        public void set(Object reveal, Object value) {
            this.setRadius((RevealState) reveal, (Float) value);
        }

        public Object get(Object reveal) {
            return this.getRadius((RevealState) reveal);
        }
    }

    public static class CircleClipper implements RevealClipper {
        private final Path path;
        private Region.Op clipOp;

        public CircleClipper() {
            this.path = new Path();
            // REPLACE sets the clip to the circle alone rather than intersecting it with the clip
            // already on the canvas.
            this.clipOp = Region.Op.REPLACE;
        }

        public boolean clip(Canvas canvas, View target, RevealState reveal) {
            this.path.reset();
            // centerX and centerY are relative to the target and are shifted by its position,
            // putting the circle in the parent's coordinates: a view at x 100 with centerX 40
            // gives a circle centred at x 140.
            this.path.addCircle(target.getX() + reveal.centerX, target.getY() + reveal.centerY, reveal.radius, Path.Direction.CW);
            canvas.clipPath(this.path, this.clipOp);
            // invalidateOutline exists only from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                target.invalidateOutline();
            }

            // Always reports that no extra redraw is needed.
            return false;
        }
    }

    interface RevealClipper {
        boolean clip(Canvas canvas, View target, RevealState reveal);
    }

    public static final class RevealState {
        private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        /**
         * Starts at 0 and is then set by the animator, first to startRadius.
         */
        float radius;
        View target;
        /**
         * Set by the shared listener on start and cleared on end or cancel; transform clips only
         * while it is true.
         */
        boolean active;

        public RevealState(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
        }

        public float getRadius() {
            return this.radius;
        }

        public View getTarget() {
            return this.target;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        static {
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2.0F);
        }
    }
}
