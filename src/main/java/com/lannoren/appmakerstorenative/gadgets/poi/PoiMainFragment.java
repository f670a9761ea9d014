/*
 * Lists the points of interest by name; a tap opens the point in PoiDetailFragment, which sets
 * its own toolbar and so runs in GadgetActivityNoActionBar.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

public class PoiMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        return new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
    }

    /**
     * The detail opens in its own activity, so a single point is listed rather than opened.
     */
    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return false;
    }

    @Override
    protected void loadChildFragment(long id, boolean addToBackStack, Cursor cursorAtCurrentPos) {
        GadgetParamBundle bundle = new GadgetParamBundle();
        bundle.setGadgetId(getGadgetId());
        bundle.setParentId(id);
        GadgetActivityNoActionBar.start(getActivity(), PoiDetailFragment.class.getCanonicalName(), bundle.getBundle());
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("poi_item");
    }
}
