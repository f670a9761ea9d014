/*
 * Shows a horizontal list of the sub gadgets that belong to the parent gadget named in the
 * fragment arguments, and tells the activity which one was tapped. onStart registers a content
 * observer and starts the query, each change under the watched URI reruns it, and onStop
 * unregisters the observer. startGadgetQuery resolves the parent id synchronously, then runs the
 * list query through an AsyncQueryHandler. Its onQueryComplete installs a new cursor adapter, or
 * removes the fragment when there is nothing to show, and each adapter's cursor stays open until a
 * newer adapter replaces it.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class SubGadgetFragment extends BaseAppFragment implements AdapterView.OnItemClickListener {

    /**
     * Token passed to startQuery and matched in onQueryComplete to tell which query finished.
     */
    private static final int LOADER_SUBGADGETS = 5;
    /**
     * IC_, a lower-cased gadget key and BLACK or WHITE together form a drawable name; for example,
     * key "News" on a light theme gives "ic_news_black".
     */
    public static final String IC_ = "ic_";
    public static final String BLACK = "_black";
    public static final String WHITE = "_white";
    /**
     * Includes "_id" because SimpleCursorAdapter needs that column; the other columns feed the
     * click handler and the view binder.
     */
    private static final String[] PROJECTION = {"_id",
            "sub_gadget_gadget_id",
            "Gadget_icon_large",
            "Gadget_title",
            "Gadget_key"
    };
    /**
     * Holds the current SimpleCursorAdapter, whose cursor is closed when a later result replaces
     * it.
     */
    private HListView mHorizontalList;
    /**
     * Created on the first onStart and kept across stop and start cycles, so the same instance is
     * registered and unregistered.
     */
    private ContentObserver mObserver;
    private SubGadgetQueryHandler mQueryHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subgadgets, container, false);
        mHorizontalList = (HListView) root.findViewById(android.R.id.list);
        return root;
    }

    @Override
    public void onStop() {
        // Balances the registration in onStart, which runs before onStop and has set mObserver by
        // then.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The Handler on the main looper makes onChange, and so startGadgetQuery, run on the UI
        // thread.
        if (mObserver == null)
            mObserver = new SubGadgetContentObserver(new Handler(getActivity().getMainLooper()));
        if (mQueryHandler == null)
            mQueryHandler = new SubGadgetQueryHandler(getActivity().getContentResolver());

        // Passing true also reports changes to URIs below this one.
        getActivity().getContentResolver().registerContentObserver(getContentUri(), true, mObserver);

        startGadgetQuery();
    }

    private class SubGadgetContentObserver extends ContentObserver {
        public SubGadgetContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            startGadgetQuery();
        }
    }

    private void startGadgetQuery() {
        // Both ids come from the arguments; parentId may be replaced below in the about us case.
        long parentId = GadgetParamBundle.getParentId(getArguments());
        long parentGadgetId = GadgetParamBundle.getGadgetId(getArguments());

        // The list is queried only when both ids are positive; otherwise the fragment removes
        // itself. The non-short-circuit & evaluates both sides but gives the same result as &&.
        if (parentGadgetId > 0 & parentId > 0) {
            // This lookup of the parent gadget's key runs synchronously on the calling thread,
            // before the asynchronous list query.
            Cursor cursor = getActivity().getContentResolver().query(
                    AppProvider.contentUri("gadget"),
                    new String[]{"key"},
                    "_id = ?",
                    new String[]{String.valueOf(parentGadgetId)},
                    null);
            // For the "about us" gadget the sub gadgets hang off its item, not the gadget itself
            if (cursor.moveToFirst() && "about_us".equals(cursor.getString(cursor.getColumnIndex("key")))) {
                // Finds the about_us_item row whose parent_id is the gadget id, and if one exists
                // its _id becomes parentId. For example, gadget 7 with item 42 queries sub gadgets
                // with parent 42 and parent gadget 7.
                Cursor cursorItem = getActivity().getContentResolver().query(
                        AppProvider.contentUri("about_us_item"),
                        new String[]{"_id"},
                        "parent_id = ?",
                        new String[]{String.valueOf(parentGadgetId)},
                        null);
                if (cursorItem.moveToFirst())
                    parentId = cursorItem.getLong(cursorItem.getColumnIndex("_id"));
                cursorItem.close();
            }
            cursor.close();

            // The selection arguments follow the placeholders' order, parent id first and then
            // parent gadget id, and rows come back sorted by Gadget_position.
            mQueryHandler.startQuery(
                    LOADER_SUBGADGETS,
                    null,
                    getContentUri(),
                    PROJECTION,
                    "sub_gadget_parent_id = ? AND sub_gadget_parent_gadget_id = ?",
                    new String[]{Long.toString(parentId), Long.toString(parentGadgetId)},
                    "Gadget_position"
            );
        } else {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw IllegalStateException.
            getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    private Uri getContentUri() {
        return AppProvider.contentUri("subgadget_with_gadget");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns its cursor moved to the clicked row, so the columns below
        // are read from that row.
        Cursor cursor = (Cursor) parent.getAdapter().getItem(position);

        long gadgetId = cursor.getLong(cursor.getColumnIndex("sub_gadget_gadget_id"));
        String key = cursor.getString(cursor.getColumnIndex("Gadget_key"));

        Activity activity = getActivity();
        // If the activity does not implement the listener, it gets no notice and the click is
        // ignored.
        if (activity instanceof OnGadgetFragmentInteractionListener) {
            OnGadgetFragmentInteractionListener listener = (OnGadgetFragmentInteractionListener) activity;
            listener.onNewGadgetSelected(key, gadgetId);
        }
    }

    private class SubGadgetQueryHandler extends AsyncQueryHandler {
        public SubGadgetQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A query can finish after the fragment is detached; in that case no views are touched
            // and the cursor is only closed.
            if (getActivity() != null) {
                super.onQueryComplete(token, cookie, cursor);

                TagLog.d(this, "onLoadFinished");
                switch (token) {
                    case LOADER_SUBGADGETS: {
                        // A null or empty result closes the cursor and removes the fragment
                        // instead of showing an empty list.
                        if (cursor != null && cursor.getCount() != 0) {
                            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                                    getActivity(),
                                    R.layout.fragment_subgadgets_item,
                                    cursor,
                                    new String[]{"Gadget_icon_large", "Gadget_title"},
                                    new int[]{android.R.id.icon, android.R.id.text1},
                                    0);
                            // The binder handles the title and icon views itself and returns false
                            // for any other view, which leaves SimpleCursorAdapter's default
                            // binding in place.
                            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                                @Override
                                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                                    boolean processed = false;
                                    switch (view.getId()) {
                                        case android.R.id.text1:
                                            ((TextView) view).setText(CursorUtils.getString(cursor, "Gadget_title"));
                                            // The text colour follows the theme: black on a light
                                            // theme, white otherwise.
                                            if (AppContentSettings.getInstance().isLight()) {
                                                ((TextView) view).setTextColor(Color.BLACK);
                                            } else {
                                                ((TextView) view).setTextColor(Color.WHITE);
                                            }
                                            processed = true;
                                            break;
                                        case android.R.id.icon:
                                            String url = cursor.getString(columnIndex);
                                            String gadgetKey = cursor.getString(cursor.getColumnIndex("Gadget_key")).toLowerCase();
                                            int placeholderResId;
                                            if (AppContentSettings.getInstance().isLight()) {
                                                // getIdentifier returns 0 when no drawable has that
                                                // name, and the branches below check for that case.
                                                placeholderResId = getResources().getIdentifier(IC_ + gadgetKey + BLACK, "drawable", getActivity().getPackageName());
                                            } else {
                                                placeholderResId = getResources().getIdentifier(IC_ + gadgetKey + WHITE, "drawable", getActivity().getPackageName());
                                            }
                                            // Without an icon URL the placeholder is shown
                                            // directly; otherwise it only appears if loading
                                            // fails. Picasso refuses 0 as error image, so a key
                                            // without a placeholder gets no fallback.
                                            if (url == null) {
                                                ((ImageView) view).setImageResource(placeholderResId);
                                            } else if (placeholderResId == 0) {
                                                Picasso.with(getActivity())
                                                        .load(url)
                                                        .into((ImageView) view);
                                            } else {
                                                Picasso.with(getActivity())
                                                        .load(url)
                                                        .error(placeholderResId)
                                                        .into((ImageView) view);
                                            }
                                            processed = true;
                                            break;
                                    }
                                    return processed;
                                }
                            });

                            // the cursor of the adapter replaced here is not read any more
                            SimpleCursorAdapter previous = (SimpleCursorAdapter) mHorizontalList.getAdapter();
                            // The new adapter is set before the old cursor is closed, so the list
                            // never reads from a closed cursor.
                            mHorizontalList.setAdapter(adapter);
                            mHorizontalList.setOnItemClickListener(SubGadgetFragment.this);
                            if (previous != null) {
                                previous.getCursor().close();
                            }
                        } else {
                            CursorUtils.closeQuietly(cursor);
                            // The removal is skipped when getFragmentManager returns null.
                            if (getFragmentManager() != null) {
                                getFragmentManager()
                                        .beginTransaction()
                                        .remove(SubGadgetFragment.this)
                                        .commitAllowingStateLoss();
                            }
                        }
                        break;
                    }
                }
            } else {
                CursorUtils.closeQuietly(cursor);
            }
        }
    }
}
