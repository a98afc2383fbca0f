/*
 * Base adapter for ListView and GridView over a caller-supplied list. getView obtains an
 * ItemViewHolder, which either inflates layoutResId or reuses the holder tagged on the recycled
 * row. It then passes that holder and the item at the position to the subclass's convert to fill
 * in.
 */
package ads.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 *         GridView , ListView 的 BaseAdapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after the
     * adapter is notified.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutResId;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder = ItemViewHolder.obtain(context, convertView, parent, layoutResId, position);
        // Unchecked cast of the element at position in items.
        T item = (T) getItem(position);
        convert(viewHolder, item);
        return viewHolder.getRootView();
    }

    /**
     * Called on every getView for both new and reused rows, so it must set every view it depends
     * on.
     */
    public abstract void convert(ItemViewHolder holder, T item);

}
