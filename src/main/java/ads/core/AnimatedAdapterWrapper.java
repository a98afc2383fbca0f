/*
 * Wraps another RecyclerView adapter and plays subclass-supplied animators on items. View
 * creation, binding, recycling, item count, view types, ids and observer registration are all
 * forwarded to the inner adapter. lastPosition is the state shared across binds: onBindViewHolder
 * compares the holder's adapter position with it, then either animates the item and moves it
 * forward, or resets the item's transform properties. The reset keeps a reused view from keeping a
 * half-finished scale or offset. Subclasses only have to supply createAnimators.
 */
package ads.core;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * RecyclerView.Adapter 的装饰者模式,简单的实现了 item 动画效果
 *
 */
public abstract class AnimatedAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Highest adapter position animated so far. -1 means none yet, so the first bind at position 0
     * animates. The value only ever grows, so scrolling back to earlier items does not replay
     * their animation.
     */
    private int lastPosition = -1;

    private boolean animationEnabled = true;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;

    public AnimatedAdapterWrapper(RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registering the observer on the inner adapter as well lets change notifications raised
        // by the inner adapter reach the RecyclerView directly.
        super.registerAdapterDataObserver(observer);
        innerAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        innerAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        innerAdapter.onBindViewHolder(holder, position);
        // Example: with lastPosition 4, binding position 5 animates and sets lastPosition to 5,
        // while binding position 3 afterwards takes the reset branch.
        int adapterPosition = holder.getAdapterPosition();
        if (!animationEnabled || adapterPosition > lastPosition) // 只对新出现的位置播放动画，其余位置复位
        {
            Animator[] animators = createAnimators(holder.itemView);
            for (Animator animator : animators) {
                animator.setDuration(duration).start();
                animator.setInterpolator(interpolator);
            }
            lastPosition = adapterPosition;
        } else {
            ViewAnimationReset.resetView(holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount();
    }

    /**
     * Must return a non-null array, because the bind loop iterates it directly. Each animator is
     * given this wrapper's duration before it is started.
     */
    protected abstract Animator[] createAnimators(View view);

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public int getItemViewType(int position) {
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return innerAdapter.getItemId(position);
    }
}
