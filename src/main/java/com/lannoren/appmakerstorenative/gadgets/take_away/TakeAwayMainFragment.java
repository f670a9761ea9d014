/*
 * Shows one level of a take-away catalogue as a list read through a content provider. Each row is
 * either a sub-category, opened as another instance of this fragment, or an item, opened in its
 * own fragment. Gadget settings read in onCreate decide the sort order and the privacy-policy
 * data. The list is filled only after both those settings and the items cursor exist. A second
 * loader watches the cart for a stored proof of payment and offers to resume checkout, while child
 * screens get their header from a bundle built from the tapped row and the search box narrows rows
 * by title.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayGadgetItemsRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.bumptech.glide.Glide;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class TakeAwayMainFragment extends BaseGadgetListFragment {

    public static final String HEADER_TITLE = "header_title";
    public static final String HEADER_URL_IMAGE = "header_url_image";
    public static final String HEADER_DESCRIPTION = "header_description";
    public static final String COLUMN_TAKE_AWAY_PRICE_PRICE = "take_away_item_price_price";

    /**
     * Current search text from the action bar; when it is non-empty it adds a title LIKE clause to
     * the items query.
     */
    private String filterString;

    /**
     * Id of the cart loader; it must differ from the inherited LOADER_DEFAULT because
     * onCursorLoaderCreate and onLoadFinished tell the loaders apart by id.
     */
    private static final int LOADER_CART = 2;

    /**
     * Header row currently attached to the list, or null at the root; onListItemClick shifts
     * positions by one whenever it is set.
     */
    private View headerView = null;

    /**
     * mData and mLoader hold the latest items result until checkIfLoadedAndLoad can pass it on.
     */
    private Cursor mData;
    private Loader<Cursor> mLoader;
    private boolean privacyPolicy;
    private String privacyPolicyText;
    /**
     * Spliced into the ORDER BY between the type and position columns, so it carries its own
     * surrounding spaces and trailing comma; the default sorts type ascending.
     */
    private String typeSortOrder = " ASC, ";
    /**
     * Settings for this gadget, null until onCreate finds a row for it.
     */
    private DataStore.KeyValueSaveable.Result mSettings;

    @Override
    protected CursorAdapter getMainAdapter(Cursor data) {
        return new TakeAwayFragmentAdapter(getActivity(), data, mSettings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are read synchronously from the provider, matching rows on gadget_id and using
        // only the first row.
        Cursor cursorSettings = getActivity().getContentResolver().query(
                AppProvider.contentUri("key_value_saveable"), null,
                "gadget_id = ? ", new String[]{String.valueOf(getGadgetId())}, null);

        if (cursorSettings.moveToFirst()) {
            mSettings = new DataStore.KeyValueSaveable.Result(cursorSettings);
            // If the items cursor has already arrived, this fills the list now; otherwise the
            // later call from onLoadFinished does.
            checkIfLoadedAndLoad();
            // With sorting_type items_first the order becomes take_away_item_type DESC,
            // take_away_item_position ASC, so only the type direction flips and position still
            // sorts ascending.
            if ("items_first".equals(mSettings.get("sorting_type").getAsString())) {
                typeSortOrder = " DESC, ";
            }
            privacyPolicy = mSettings.get("privacy_policy").getAsBoolean();
            if (privacyPolicy) {
                // The policy text is read only when the flag is set; otherwise privacyPolicyText
                // stays null and is passed to the cart as null.
                privacyPolicyText = mSettings.get("privacy_policy_text").getAsString();
            }
        }
        // When no settings row exists, mSettings stays null, so checkIfLoadedAndLoad never fills
        // the list.
        cursorSettings.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundleTA = GadgetParamBundle.getBundleTA(getArguments());
        // The header is set before super.onViewCreated, and setHeader clears the adapter before
        // adding the header view, because older ListView versions do not allow addHeaderView once
        // an adapter is set.
        if (bundleTA != null) {
            setHeader(bundleTA);
        }

        super.onViewCreated(view, savedInstanceState);
        // The cart loader runs on every level of the gadget and is filtered by gadget id, not by
        // parent.
        getLoaderManager().initLoader(LOADER_CART, Bundle.EMPTY, this);
        // The catalogue is fetched again each time its root opens; the loaders show what it stores.
        if (getGadgetId() == getParentId()) {
            getSpiceManager().execute(new TakeAwayGadgetItemsRequest(getActivity(), getGadgetId(), 0),
                    new BaseErrorRequestListener<DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper>(getActivity()) {
                        @Override
                        public void onRequestSuccess(DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper result) {
                        }
                    });
        }
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        // At the catalogue root, automatic opening of a single child is allowed, and that child's
        // header is prepared from the first row; deeper levels never auto-open.
        if (getGadgetId() == getParentId()) {
            if (mData.moveToFirst()) {
                setNextFragmentHeader(mData);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getSelectionParentColumn() {
        return "take_away_item_parent_id";
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle bundle) {
        CursorLoader loader = null;
        String where;
        String[] args;
        switch (id) {

            case LOADER_DEFAULT:
                StringBuilder selection = new StringBuilder();
                // Rows are the children of the current parent id; the root level is the one where
                // parent id equals gadget id.
                selection.append("take_away_item_parent_id").append(" = ?");

                if (filterString != null && !TextUtils.isEmpty(filterString)) {
                    selection.append(" AND ").append("take_away_item_title").append(" LIKE ?");
                    // Example: typing piz under parent 12 gives args {"12", "%piz%"}, which
                    // matches titles containing piz anywhere.
                    args = new String[]{String.valueOf(getParentId()), "%" + filterString + "%"};
                } else {
                    args = new String[]{String.valueOf(getParentId())};
                }

                // The adapter's PROJECTION defines the columns, and getContentUri supplies the
                // grouped price view.
                loader = new CursorLoader(getActivity(), getContentUri(), TakeAwayFragmentAdapter.PROJECTION,
                        selection.toString(), args,
                        "take_away_item_type" + typeSortOrder + "take_away_item_position ASC");
                break;

            case LOADER_CART:
                where = "product_id = ?";
                args = new String[]{String.valueOf(getGadgetId())};
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("take_away_item_cart"),
                        null, where, args, null);
                break;

        }
        // Any loader id other than the two handled above yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {

            case LOADER_DEFAULT:
                // The cursor and loader are kept so that checkIfLoadedAndLoad can forward them
                // once the settings exist.
                mData = cursor;
                mLoader = cursorLoader;
                checkIfLoadedAndLoad();
                break;

            case LOADER_CART:
                // Only the first cart row for this gadget is checked; a non-empty proof_of_payment
                // triggers the prompt to resume payment.
                if (cursor.moveToFirst()) {
                    final String proof = cursor.getString(cursor.getColumnIndex("proof_of_payment"));
                    final String sessionId = cursor.getString(cursor.getColumnIndex("name"));
                    if (!TextUtils.isEmpty(proof)) {
                        askUserContinuePaymentAndOpenFinish(proof, sessionId);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the list header from the bundle passed down by the parent screen; the old header is
     * removed first, so repeated calls leave at most one.
     */
    private void setHeader(Bundle bundleTA) {
        setListAdapter(null);
        String headerTitle = bundleTA.getString(HEADER_TITLE);
        String headerUrlImage = bundleTA.getString(HEADER_URL_IMAGE);
        String headerDescription = bundleTA.getString(HEADER_DESCRIPTION);
        if (headerView != null) {
            getListView().removeHeaderView(headerView);
        }
        // Only child screens get a header; the root clears headerView so that clicks are not
        // offset.
        if (getParentId() != getGadgetId()) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_take_away_list_header, null);
            ((TextView) headerView.findViewById(R.id.text_view)).setText(headerTitle);
            // Glide loads the image asynchronously into the header's image view.
            Glide.with(getActivity()).load(headerUrlImage).into((ImageView) headerView.findViewById(R.id.imageView));
            if (headerDescription != null && !TextUtils.isEmpty(headerDescription)) {
                ((HtmlTextView) headerView.findViewById(R.id.text_view_description)).setHtmlFromString(headerDescription, false);
            }
            // Passing false makes the header unselectable, so it does not act as a list item.
            getListView().addHeaderView(headerView, null, false);
        } else {
            headerView = null;
        }
    }

    // The list is filled only once both the items and the gadget settings are available
    private void checkIfLoadedAndLoad() {
        // Called from both onCreate and onLoadFinished, so whichever of the settings or the items
        // arrives second makes the base class show the list.
        if (mData != null && mSettings != null) {
            super.onLoadFinished(mLoader, mData);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.take_away_cart) {
            Bundle bundle = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy, privacyPolicyText);
            GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), bundle);
        }
        // The selection is still passed to the base class, including for the cart item.
        return super.onOptionsItemSelected(item);
    }

    private void askUserContinuePaymentAndOpenFinish(final String proof, final String sessionId) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.take_away_payment_continue_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing reopens the cart with the stored proof and with the cart
                        // row's name column as the session id.
                        Bundle bundle = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy, privacyPolicyText);
                        bundle.putString("proof_of_payment", proof);
                        bundle.putString("session_id", sessionId);
                        GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), bundle);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.take_away_payment_continue).create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.take_away_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each text change restarts the items loader with the new filter; clearing the box
                // gives an empty string, which drops the LIKE clause.
                if (s != null) {
                    filterString = s;
                    getLoaderManager().restartLoader(LOADER_DEFAULT, Bundle.EMPTY, TakeAwayMainFragment.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursor) {
        String type = CursorUtils.getString(cursor, "take_away_item_type");
        // Only type item opens the item screen; any other value, including null, opens another
        // level of this list.
        return "item".equals(type) ? TakeAwayItemFragment.class : TakeAwayMainFragment.class;
    }

    /**
     * Example: an item with price rows whose remote ids are 7 and 9 keeps only the row with 7, and
     * an item with no price row has a NULL price and is kept once.
     */
    @Override
    public Uri getContentUri() {
        // Group by item and keep only the price row with the lowest remote id (or items without a price)
        return AppProvider.contentUriGroupBy("take_away_price_view",
                "_id HAVING take_away_item_price_remote_id = MIN(take_away_item_price_remote_id) OR "
                        + COLUMN_TAKE_AWAY_PRICE_PRICE + " IS NULL");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (headerView != null) {
            // The header occupies list position 0, so a tap on the first item arrives as 1 and is
            // shifted to 0 before the adapter is read and super is called.
            position--;
        }

        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        setNextFragmentHeader(cursor);
        super.onListItemClick(l, v, position, id);
    }

    private void setNextFragmentHeader(Cursor cursor) {
        String title = CursorUtils.getString(cursor, "take_away_item_title");
        String description = CursorUtils.getString(cursor, "take_away_item_description");
        // The photo URL is picked for the device size from the take_away_item_photo_ columns.
        String urlImage = Image.getDeviceSizeUrlImage(cursor, getActivity(), "take_away_item_photo_");

        Bundle newBundle = new Bundle(3);
        newBundle.putString(TakeAwayMainFragment.HEADER_TITLE, title);
        newBundle.putString(TakeAwayMainFragment.HEADER_URL_IMAGE, urlImage);
        newBundle.putString(TakeAwayMainFragment.HEADER_DESCRIPTION, description);
        // These keys match the ones setHeader reads, so the next screen can build its header from
        // this bundle.
        setForwardBundleTA(true);
        setBundleTA(newBundle);
    }
}
