// Stand-in for the support library's RecyclerView: a FrameLayout over a (Horizontal)ScrollView whose LinearLayout holds every adapter-made item view.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is recycled: adapter notifications create, bind or drop item views at once.
 */
public class RecyclerView extends FrameLayout {
    private static final int NO_POSITION = -1;

    private final AdapterDataObserver observer = new ItemViewObserver();
    /**
     * The holder shown at each adapter position, in adapter order.
     */
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<ViewHolder> adapter;
    private int orientation = LinearLayoutManager.VERTICAL;
    private LinearLayout itemContainer;

    public RecyclerView(Context context) {
        super(context);
        buildScroller();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildScroller();
    }

    public void setLayoutManager(LayoutManager layout) {
        // Any LayoutManager other than LinearLayoutManager throws ClassCastException here, whereas
        // RecyclerView accepts any LayoutManager.
        LinearLayoutManager linear = (LinearLayoutManager) layout;
        orientation = linear.orientation;
        itemContainer.removeAllViews();
        removeAllViews();
        buildScroller();
        placeItemViews();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            for (ViewHolder holder : holders) {
                recycle(holder);
            }
            holders.clear();
        }
        this.adapter = (Adapter<ViewHolder>) adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The scrolling child for the current orientation, holding the (empty) item row or column.
     */
    private void buildScroller() {
        itemContainer = new LinearLayout(getContext());
        FrameLayout scroller;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            itemContainer.setOrientation(LinearLayout.VERTICAL);
            scroller = new ScrollView(getContext());
            scroller.setVerticalScrollBarEnabled(false);
            scroller.addView(itemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the item container's children the holders' item views, in order.
     */
    private void placeItemViews() {
        int count = holders.size();
        for (int i = 0; i < count; i++) {
            View itemView = holders.get(i).itemView;
            if (i < itemContainer.getChildCount() && itemContainer.getChildAt(i) == itemView) {
                continue;
            }
            if (itemView.getParent() == itemContainer) {
                itemContainer.removeView(itemView);
            }
            itemContainer.addView(itemView, i);
        }
        while (itemContainer.getChildCount() > count) {
            itemContainer.removeViewAt(count);
        }
    }

    private ViewHolder createHolder(int viewType) {
        ViewHolder holder = adapter.onCreateViewHolder(this, viewType);
        holder.itemViewType = viewType;
        return holder;
    }

    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    private void recycle(ViewHolder holder) {
        holder.position = NO_POSITION;
        adapter.onViewRecycled(holder);
    }

    /**
     * Binds every adapter position again, keeping a position's holder when its view type is
     * unchanged and creating one otherwise.
     */
    private void bindAll() {
        // Every position is created and bound at once, including items off screen, whereas
        // RecyclerView binds only the items it lays out.
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            ViewHolder holder = position < old.size() ? old.get(position) : null;
            if (holder != null && holder.itemViewType == viewType) {
                old.set(position, null);
            } else {
                holder = createHolder(viewType);
            }
            holders.add(holder);
            bind(holder, position);
        }
        for (ViewHolder holder : old) {
            if (holder != null) {
                recycle(holder);
            }
        }
        placeItemViews();
    }

    private class ItemViewObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            bindAll();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            int end = Math.min(positionStart + itemCount, holders.size());
            for (int position = Math.max(positionStart, 0); position < end; position++) {
                int viewType = adapter.getItemViewType(position);
                ViewHolder holder = holders.get(position);
                if (holder.itemViewType != viewType) {
                    recycle(holder);
                    holder = createHolder(viewType);
                    holders.set(position, holder);
                }
                bind(holder, position);
            }
            placeItemViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount && positionStart < holders.size(); i++) {
                recycle(holders.remove(positionStart));
            }
            // Later items move up without being bound again.
            for (int position = positionStart; position < holders.size(); position++) {
                holders.get(position).position = position;
            }
            placeItemViews();
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            // A null itemView is accepted here, whereas RecyclerView.ViewHolder throws
            // IllegalArgumentException for it.
            this.itemView = itemView;
        }

        /**
         * The position this holder was last bound at, moved by later removals; -1 once dropped.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * No stable ids: every item has -1.
         */
        public long getItemId(int position) {
            return -1;
        }

        public void onViewRecycled(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A null or already registered observer is simply added here, whereas
            // RecyclerView.Adapter throws for both.
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // An observer that is not registered is ignored here, whereas RecyclerView.Adapter
            // throws IllegalStateException.
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            // Observers are called in registration order here, whereas RecyclerView notifies them
            // from the last registered to the first.
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }
    }
}
