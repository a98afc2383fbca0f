package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header rows above the items. Each header takes a whole row, that is numColumns
 * positions: the first holds the header at the grid's full width, the others are empty cells of
 * the same height. Item positions therefore start after headers times numColumns. Headers are
 * added before the adapter is set. The column count is the layout's fixed numColumns.
 */
public class HeaderGridView extends GridView {
    private final List<HeaderFrame> headers = new ArrayList<>();
    private final int columns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // numColumns is read once from the layout, defaulting to 1 when absent. A column count set
        // later in code does not reach this field.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.numColumns});
        columns = a.getInt(0, 1);
        a.recycle();
    }

    public void addHeaderView(View view) {
        HeaderFrame frame = new HeaderFrame(getContext());
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // No data change is signalled here, so headers belong before setAdapter.
        headers.add(frame);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The given adapter must not be null: HeaderAdapter registers an observer on it straight
        // away.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    /** Holds a header and measures it at the grid's full inner width. */
    private class HeaderFrame extends FrameLayout {
        HeaderFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            HeaderGridView grid = HeaderGridView.this;
            // Example: a grid 1080 px wide with 16 px padding on each side gives the header 1048
            // px, not the width of one column.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            // EXACTLY overrides the single-column width GridView passes in, so the header spans
            // the row.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell beside a header, as tall as the header so the next row starts below it. */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's last measured height, so the row is as tall as the header once
            // the header has been measured.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** The header cells first, then the wrapped adapter's items; its changes are passed on. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes so the grid refreshes when the items change.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Example: 2 headers in 3 columns give 6 header cells, so item 0 sits at position 6.
         */
        private int headerCells() {
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells get id -1. Items keep the wrapped adapter's ids.
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False whenever a header exists, because header cells are disabled.
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells and fillers are never enabled, so they take no clicks or selection.
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_HEADER_OR_FOOTER keeps header cells out of view recycling, so the
            // wrapped adapter never gets a header or filler as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // Example with 3 columns: positions 3, 4 and 5 belong to header 1. Position 3 shows
            // the header itself, and 4 and 5 are fillers.
            HeaderFrame header = headers.get(position / columns);
            if (position % columns == 0) {
                // The same HeaderFrame instance is returned every time this position is shown.
                return header;
            }
            // A new filler is built on each call, since header cells are not recycled.
            RowFiller filler = new RowFiller(getContext(), header);
            filler.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return filler;
        }
    }
}
