/*
 * Per-row holder for adapter-backed list views. obtain inflates a new row only when convertView is
 * null, and otherwise returns the holder tagged on the reused row. findView caches lookups by id
 * in a SparseArray, so repeated binds skip findViewById.
 */
package ads.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ItemViewHolder {
    private SparseArray<View> views;
    private int position;
    private View convertView;
    private Context context;
    private int layoutId;

    private ItemViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        views = new SparseArray<View>();
        this.position = position;
        this.layoutId = layoutId;
        // The tag is what obtain reads back, so any convertView passed to obtain must have been
        // created by this class.
        convertView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ItemViewHolder(context, parent, layoutId, position);
        }
        // The reused holder keeps the position it was first created for.
        return (ItemViewHolder) convertView.getTag();
    }

    public <T extends View>T findView(int viewId) {
        View view = views.get(viewId);
        // A null lookup result is stored, but it still counts as a miss next time and is looked up
        // again.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast, so requesting the wrong view type fails with ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public View getRootView() {
        return convertView;
    }
    /**
     * Returns this so several setText calls can be chained.
     */
    public ItemViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }
}
