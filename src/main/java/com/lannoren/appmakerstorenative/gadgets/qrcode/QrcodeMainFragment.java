/*
 * Lists the QR codes by title; a tap opens the code in QrcodeContentFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;

public class QrcodeMainFragment extends BaseGadgetListFragment {

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        // Maps the cursor's title column to the single text line of the built-in list item; flag 0
        // means the adapter registers no content observer of its own.
        return new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[]{"title"}, new int[]{android.R.id.text1}, 0);
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // Every row opens the same fragment, so the cursor position is never read here.
        return QrcodeContentFragment.class;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        // The provider path for the QR code rows this list shows.
        return AppProvider.getContentUri("qr_code_item");
    }
}
