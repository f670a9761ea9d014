package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above the cells and footer views below them, each a row of its own
 * across the full width, as ListView has. The headers and footers are laid in the rows of the
 * adapter given to setAdapter.
 */
public class HeaderFooterGridView extends GridView {

    private final ArrayList<FixedView> headers = new ArrayList<FixedView>();
    private final ArrayList<FixedView> footers = new ArrayList<FixedView>();
    private RowsAdapter rowsAdapter;

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        headers.add(new FixedView(view, data, isSelectable));
        changed();
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        footers.add(new FixedView(view, data, isSelectable));
        changed();
    }

    public boolean removeHeaderView(View view) {
        return remove(headers, view);
    }

    public boolean removeFooterView(View view) {
        return remove(footers, view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowsAdapter = new RowsAdapter(adapter);
        super.setAdapter(rowsAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known only once measured; the rows of headers and footers
        // depend on it.
        if (rowsAdapter != null && getNumColumns() > 0 && rowsAdapter.columns != getNumColumns()) {
            rowsAdapter.columns = getNumColumns();
            rowsAdapter.notifyDataSetChanged();
        }
    }

    private boolean remove(ArrayList<FixedView> views, View view) {
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).view == view) {
                views.remove(i);
                changed();
                return true;
            }
        }
        return false;
    }

    private void changed() {
        if (rowsAdapter != null) {
            rowsAdapter.notifyDataSetChanged();
        }
    }

    private class FixedView {
        final View view;
        final FullWidthLayout container;
        final Object data;
        final boolean isSelectable;

        FixedView(View view, Object data, boolean isSelectable) {
            this.view = view;
            this.data = data;
            this.isSelectable = isSelectable;
            container = new FullWidthLayout(getContext());
            container.addView(view);
        }
    }

    /**
     * The cell in the first column of a header or footer row: it is measured as wide as the grid,
     * so it covers the row's other cells.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderFooterGridView.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Each header first, as one full row; then the cells of the adapter, the last row filled up
     * with empty cells; then each footer as one full row.
     */
    private class RowsAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        int columns = 1;
        /**
         * The view last given for a row's first column: the grid makes each row from its first
         * column on, and takes the row's height from its last view, so an empty cell copies it.
         */
        private View rowFirst;

        RowsAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int cells() {
            int count = adapter == null ? 0 : adapter.getCount();
            return (count + columns - 1) / columns * columns;
        }

        /**
         * The header or footer whose row holds position, or null for a cell of the adapter.
         */
        private FixedView fixedView(int position) {
            int headerCells = headers.size() * columns;
            if (position < headerCells) {
                return headers.get(position / columns);
            }
            position -= headerCells + cells();
            return position < 0 ? null : footers.get(position / columns);
        }

        private int adapterPosition(int position) {
            return position - headers.size() * columns;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns + cells();
        }

        @Override
        public Object getItem(int position) {
            FixedView fixed = fixedView(position);
            if (fixed != null) {
                return position % columns == 0 ? fixed.data : null;
            }
            return adapterPosition(position) < adapter.getCount() ? adapter.getItem(adapterPosition(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            if (fixedView(position) == null && adapterPosition(position) < adapter.getCount()) {
                return adapter.getItemId(adapterPosition(position));
            }
            return -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            FixedView fixed = fixedView(position);
            if (fixed != null) {
                return position % columns == 0 && fixed.isSelectable;
            }
            return adapterPosition(position) < adapter.getCount() && adapter.isEnabled(adapterPosition(position));
        }

        @Override
        public int getViewTypeCount() {
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            FixedView fixed = fixedView(position);
            if (fixed != null && position % columns == 0) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            if (fixed != null || adapterPosition(position) >= adapter.getCount()) {
                // an empty cell
                return getViewTypeCount() - 1;
            }
            return adapter.getItemViewType(adapterPosition(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FixedView fixed = fixedView(position);
            View view;
            if (fixed != null && position % columns == 0) {
                view = fixed.container;
            } else if (fixed != null || adapterPosition(position) >= adapter.getCount()) {
                EmptyCell empty = convertView != null ? (EmptyCell) convertView : new EmptyCell(parent.getContext());
                empty.rowFirst = rowFirst;
                view = empty;
            } else {
                view = adapter.getView(adapterPosition(position), convertView, parent);
            }
            if (position % columns == 0) {
                rowFirst = view;
            }
            return view;
        }
    }

    /**
     * An invisible cell as high as the first view of its row.
     */
    private static class EmptyCell extends View {
        View rowFirst;

        EmptyCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), rowFirst == null ? 0 : rowFirst.getMeasuredHeight());
        }
    }
}
