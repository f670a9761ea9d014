/*
 * Lists gotoweb items by their title alone in a stock one-line row and, on a tap, opens the item's
 * stored url with whatever activity can view it. The list is searchable and stays shown even when
 * it holds a single item.
 */
package com.lannoren.appmakerstorenative.gadgets.gotoweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class GotowebMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        String[] columnNames = {"title"};
        int[] viewIds = {android.R.id.text1};
        return new SimpleCursorAdapter(
                getActivity(),
                android.R.layout.simple_list_item_1,
                cursor,
                columnNames,
                viewIds,
                0
        );
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter binds only the title, so the url is read by querying the same URI for the
        // tapped row id, e.g. id 7 gives selection _id = ? with argument "7"; if no row matches
        // nothing is opened, and the cursor is closed either way. If no activity can view the url,
        // an error toast is shown instead.
        Cursor cursor = getActivity().getContentResolver().query(
                getContentUri(),
                null,
                "_id = ?",
                new String[]{Long.toString(id)},
                null
        );
        if (cursor.moveToFirst()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toaster.showError(getActivity(), R.string.error_activity_not_found);
            }
        }
        cursor.close();
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.getContentUri("gotoweb_item");
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return false;
    }
}
