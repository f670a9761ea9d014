/*
 * Shows the details of one take-away item and sends it to the cart with the chosen size and
 * extras. Loaders run in a fixed chain. onViewCreated starts the settings loader. When settings
 * finish, the sub-product and price loaders start. Only when prices finish does the content loader
 * start, so currency and priceNone are known before initMainView decides what to show. The
 * add-to-cart click copies the spinner, radio-group and checkbox selections into the shared
 * mRequestEntity and sends it through the spice manager. The cart is opened from the menu or from
 * the success snackbar.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayAddToCartRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetFragment;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * getParentId() is this item's own row id: it is matched against _id in the content query and
 * against the parent id in the price and sub-product queries.
 */
public class TakeAwayItemFragment extends BaseGadgetFragment {
    public static final String TAG = TakeAwayItemFragment.class.getSimpleName();

    /**
     * Loader ids are passed to initLoader and switched on in onCursorLoaderCreate and
     * onLoadFinished, so they must stay distinct from each other and from LOADER_DEFAULT.
     */
    private static final int LOADER_PRICE = 1;
    private static final int LOADER_CONTENT = 2;
    private static final int LOADER_SUB_PRODUCTS = 4;
    private static final int LOADER_SETTINGS = 5;

    /**
     * These are settings keys read in onLoadFinished; their values are passed on to the cart
     * screen by openCart.
     */
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String PRIVACY_POLICY_TEXT = "privacy_policy_text";

    private TextView mTitleView;
    private TextView mCategoryView;
    private TextView mStatusView;
    private TextView mVendorView;
    private LinearLayout mVendorLayout;
    private LinearLayout mStatusLayout;
    private TextView mPriceView;
    private HtmlTextView mDescriptionView;
    private Spinner mPriceSpinnerView;
    private SimpleCursorAdapter mPriceSpinnerAdapter;
    private Button mAddToCartView;
    private ImageView mImageView;

    /**
     * Set to true when the price query returns no rows. initMainView reads it only after the price
     * loader has finished, because the content loader is started from that callback.
     */
    private boolean priceNone = false;
    private TextView textViewPriceLabel;
    /**
     * Created once per fragment instance and refilled by prepareToRequestEntity on every
     * add-to-cart click, so fields not rewritten there keep their earlier values.
     */
    private TakeAwayAddToCartEntity mRequestEntity;

    private ViewGroup mSubProductsView;
    /**
     * Filled from the settings loader, with "USD" as fallback. It is ready before any price or
     * option label is built, because those loaders start only after settings finish.
     */
    private String mCurrency;
    /**
     * When true, every sub-product group is shown expanded as soon as it is built.
     */
    private boolean showSubProducts = false;
    private boolean privacyPolicy;
    private String privacyPolicyText;

    /**
     * Holds one entry per sub-product group, in ascending group id order. It stays null when the
     * item has no sub-products, which prepareToRequestEntity checks before reading it.
     */
    private ArrayList<SubProductsViews> subProductsViewsArrayList;

    /**
     * initSubProductsView reads every column here except the parent id, which is used only in the
     * query's selection.
     */
    private static String[] PROJECTION_SUB_PRODUCTS_VIEW = {"take_away_item_subproduct_parent_id",
                                                            "take_away_item_price_name",
                                                            "take_away_item_subproduct__id",
                                                            "take_away_item_price_remote_id",
                                                            "take_away_item_price_price",
                                                            "take_away_item_subproduct_is_limited",
                                                            "take_away_item_subproduct_name"};

    public TakeAwayItemFragment() {
        super();
    }

    /**
     * Holds the views for one group as built in initSubProductsView: with isLimited 1 only
     * radioGroup is set, otherwise only checkBoxArrayList. prepareToRequestEntity relies on that
     * pairing to know which getter to use.
     */
    protected class SubProductsViews {
        private int isLimited;
        private RadioGroup radioGroup;
        private ArrayList<CheckBox> checkBoxArrayList;

        private SubProductsViews(int isLimited, RadioGroup radioGroup) {
            this.isLimited = isLimited;
            this.radioGroup = radioGroup;
        }

        private SubProductsViews(int isLimited, ArrayList<CheckBox> checkBoxArrayList) {
            this.isLimited = isLimited;
            this.checkBoxArrayList = checkBoxArrayList;
        }

        public int getIsLimited() {
            return isLimited;
        }

        public RadioGroup getRadioGroup() {
            return radioGroup;
        }

        public ArrayList<CheckBox> getCheckBoxArrayList() {
            return checkBoxArrayList;
        }
    }

    /**
     * Holds one group's data, gathered from several cursor rows, before any views exist. isLimited
     * is read directly by the enclosing fragment.
     */
    protected static class SubProducts {
        private int isLimited;
        private String nameGroupSubProducts;
        private ArrayList<SubProductsItem> subProductsItemArrayList;

        private SubProducts(int isLimited, String nameGroupSubProducts, ArrayList<SubProductsItem> subProductsItemArrayList) {
            this.isLimited = isLimited;
            this.nameGroupSubProducts = nameGroupSubProducts;
            this.subProductsItemArrayList = subProductsItemArrayList;
        }

        public int getIsLimited() {
            return isLimited;
        }

        public String getNameGroupSubProducts() {
            return nameGroupSubProducts;
        }

        public ArrayList<SubProductsItem> getSubProductsItemArrayList() {
            return subProductsItemArrayList;
        }

        public void setSubProductsItemArrayList(ArrayList<SubProductsItem> subProductsItemArrayList) {
            this.subProductsItemArrayList = subProductsItemArrayList;
        }

        /**
         * One selectable option. Its remoteId is used as the option's view id, and that id is sent
         * back as a sub-product id.
         */
        protected static class SubProductsItem {
            private long remoteId;
            private String name;
            private float price;

            private SubProductsItem(long remoteId, String name, float price) {
                this.remoteId = remoteId;
                this.name = name;
                this.price = price;
            }

            public long getRemoteId() {
                return remoteId;
            }

            public String getName() {
                return name;
            }

            public float getPrice() {
                return price;
            }

            @Override
            public String toString() {
                return name + ", " + remoteId + ", " + price;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestEntity = new TakeAwayAddToCartEntity();
        // Needed so that onCreateOptionsMenu is called and the cart menu item appears.
        setHasOptionsMenu(true);
    }

    /**
     * Only the settings loader is started here; the rest of the chain follows from its completion
     * in onLoadFinished.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load config
        getLoaderManager().initLoader(LOADER_SETTINGS, Bundle.EMPTY, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The views are cached in fields because the loader callbacks fill them later, after
        // onCreateView has returned.
        final View headerView = inflater.inflate(R.layout.fragment_gadget_take_away_detail, container, false);
        mSubProductsView = (ViewGroup) headerView.findViewById(R.id.take_away_subproducts);
        mTitleView = (TextView) headerView.findViewById(android.R.id.text1);
        mStatusLayout = (LinearLayout) headerView.findViewById(R.id.take_away_status_layout);
        mStatusView = (TextView) headerView.findViewById(R.id.take_away_status_value);
        mCategoryView = (TextView) headerView.findViewById(R.id.take_away_category_value);
        mVendorLayout = (LinearLayout) headerView.findViewById(R.id.take_away_vendor_layout);
        mVendorView = (TextView) headerView.findViewById(R.id.take_away_vendor_value);
        mPriceView = (TextView) headerView.findViewById(R.id.take_away_price);
        mPriceSpinnerView = (Spinner) headerView.findViewById(R.id.take_away_price_spinner);
        mDescriptionView = (HtmlTextView) headerView.findViewById(android.R.id.text2);
        mImageView = (ImageView) headerView.findViewById(R.id.image);
        mAddToCartView = (Button) headerView.findViewById(R.id.take_away_add_cart);
        textViewPriceLabel = (TextView) headerView.findViewById(R.id.text_view_price_label);
        // When there is no connection, or getSpiceManager() returns null, the click does nothing
        // at all: no request is sent and no message is shown.
        mAddToCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckInternetConnection.isConnect(getActivity())) {
                    prepareToRequestEntity();
                    TakeAwayAddToCartRequest request = new TakeAwayAddToCartRequest(getActivity(), getGadgetId(), mRequestEntity);
                    // Under the robospice policy, a failed request is retried once, after 2500 ms.
                    // A multiplier of 1.0 keeps the delay from growing.
                    request.setRetryPolicy(new DefaultRetryPolicy(1, 2500L, 1.0F));
                    final AppSpiceManager spiceManager = getSpiceManager();
                    if (spiceManager != null) {
                        spiceManager.execute(request, new BaseErrorRequestListener<TakeAwayAddToCartResponse>(getActivity()) {

                            @Override
                            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                                // Shows the server's error message on this fragment's root view.
                                Snackbar.make(headerView, errorResponse.error.message, Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public void onRequestSuccess(TakeAwayAddToCartResponse takeAwayAddToCartResponse) {
                                // The snackbar action gives a quick path to the cart, the same one
                                // as the menu item.
                                Snackbar.make(headerView, R.string.take_away_add_to_cart_success, Snackbar.LENGTH_LONG)
                                        .setAction(R.string.take_away_view_cart, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                openCart();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }
            }
        });

        return headerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.take_away_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening the cart does not consume the event: the value from super is still returned.
        if (item.getItemId() == R.id.take_away_cart) {
            openCart();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the gadget id and the privacy settings to the cart screen. privacyPolicyText stays
     * null unless the settings enabled the policy, and both stay at their defaults if called
     * before settings have loaded.
     */
    public void openCart() {
        Bundle bundle = TakeAwayCartFragment.newInstanceBundle(getGadgetId(), privacyPolicy, privacyPolicyText);
        GadgetActivity.start(getActivity(), TakeAwayCartFragment.class.getCanonicalName(), bundle);
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return AppProvider.contentUri("take_away_price_view");
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_DEFAULT: // started by BaseGadgetFragment; its result is not used here
            // Returns price rows whose parent_id is this item. Each row is a size with name, price
            // and remote_id, used by the spinner and by prepareToRequestEntity.
            case LOADER_PRICE:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("take_away_item_price"),
                        null,
                        "parent_id = ?",
                        new String[]{Long.toString(getParentId())},
                        null);
                break;
            // Returns the single item row, which has its title, status, vendor, description, photo
            // columns and fixed price.
            case LOADER_CONTENT:
                loader = new CursorLoader(getActivity(),
                        getContentUri(),
                        null,
                        "_id = ?",
                        new String[]{String.valueOf(getParentId())},
                        "take_away_item_position");
                break;
            // Returns one row per option, with its group id, group name and is_limited flag, so
            // initSubProductsView can group them.
            case LOADER_SUB_PRODUCTS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("take_away_subproduct_view"),
                        PROJECTION_SUB_PRODUCTS_VIEW,
                        "take_away_item_subproduct_parent_id = ? ",
                        new String[]{String.valueOf(getParentId())},
                        null);
                break;
            // Loads the gadget's key-value settings, which onLoadFinished reads through
            // DataStore.KeyValueSaveable.Result.
            case LOADER_SETTINGS:
                loader = new DataStore.KeyValueSaveable.Loader(getActivity(), getGadgetId());
                break;
        }
        // Any id not listed above gives null.
        return loader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()) {
            // An empty price cursor does not hide anything here. It only sets priceNone, which
            // initMainView acts on.
            case LOADER_PRICE:
                if (cursor.getCount() > 0) {
                    initPriceView(cursor);
                } else {
                    priceNone = true;
                }
                // The content loader is started from here so that it cannot finish before
                // priceNone is decided. If prices reload later, initLoader reuses the existing
                // content loader instead of restarting it.
                getLoaderManager().initLoader(LOADER_CONTENT, Bundle.EMPTY, this);
                break;
            case LOADER_CONTENT:
                initMainView(cursor);
                break;
            case LOADER_SUB_PRODUCTS:
                // With no rows, no option views are built and subProductsViewsArrayList stays
                // null.
                if (cursor.getCount() > 0) {
                    initSubProductsView(cursor);
                }
                break;
            case LOADER_SETTINGS:
                DataStore.KeyValueSaveable.Result settings = new DataStore.KeyValueSaveable.Result(cursor);
                // Any failure along the currency.code path falls back to "USD", for example a
                // missing key or a value of the wrong type.
                try {
                    mCurrency = settings.get("currency").getAsChildrenObject().get("code").getAsString();
                } catch (Exception e) {
                    mCurrency = "USD";
                }
                showSubProducts = settings.get("show_subproducts").getAsBoolean();
                privacyPolicy = settings.get(PRIVACY_POLICY).getAsBoolean();
                // The text is read only when the policy is on; otherwise privacyPolicyText stays
                // null and is passed to the cart that way.
                if (privacyPolicy) {
                    privacyPolicyText = settings.get(PRIVACY_POLICY_TEXT).getAsString();
                }
                // Both loaders start only now, so mCurrency and showSubProducts are set before
                // option and price labels are built.
                getLoaderManager().initLoader(LOADER_SUB_PRODUCTS, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_PRICE, Bundle.EMPTY, this);
                break;
            default:
                break;

        }

    }

    /**
     * Uses only the first row of the cursor and does nothing if the cursor is empty.
     */
    private void initMainView(Cursor data) {
        if (data.moveToFirst()) {
            String title = CursorUtils.getString(data, "take_away_item_title");
            String status = CursorUtils.getString(data, "take_away_item_status_name");
            // The status and vendor layouts are only ever made visible here, and only for a
            // non-empty value; nothing in this class hides them again.
            if (status!= null && !TextUtils.isEmpty(status)) {
                mStatusLayout.setVisibility(View.VISIBLE);
                mStatusView.setText(status);
            }
            String category = CursorUtils.getString(data, "take_away_item_parent_title");
            if (category != null) {
                mCategoryView.setText(category);
            }
            String vendor = CursorUtils.getString(data, "take_away_item_vendor");
            if (vendor != null && !TextUtils.isEmpty(vendor)) {
                mVendorLayout.setVisibility(View.VISIBLE);
                mVendorView.setText(vendor);
            }
            String description = CursorUtils.getString(data, "take_away_item_description");
            // The photo column name ends in a size suffix chosen for the device. When that column
            // is null, the large photo is used instead.
            String photoUrl = CursorUtils.getString(data, "take_away_item_photo_android_" + ImageAndroidSize.getImageAndroidSize(getActivity()));
            if (photoUrl == null) {
                photoUrl = CursorUtils.getString(data, "take_away_item_photo_large");
            }
            mTitleView.setText(title);
            if (description != null) {
                mDescriptionView.setVisibility(View.VISIBLE);
                mDescriptionView.setHtmlFromString(description, false);
            } else {
                mDescriptionView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(photoUrl)) {
                mImageView.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(photoUrl).into(mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }
            // A fixed price above 0 is shown as text and the spinner is hidden; for example, 4.5
            // with currency EUR shows " 4.5 EUR". Otherwise the spinner is shown if price rows
            // exist. When there are none, the button and spinner are hidden, and the label is made
            // INVISIBLE so that it keeps its space.
            float price = data.getFloat(data.getColumnIndex("take_away_item_price"));
            if (price > 0) {
                mPriceView.setVisibility(View.VISIBLE);
                mPriceView.setText(" " + price + " " + mCurrency);
                mPriceSpinnerView.setVisibility(View.GONE);
            } else {
                mPriceView.setVisibility(View.GONE);
                if (!priceNone) {
                    mPriceSpinnerView.setVisibility(View.VISIBLE);
                } else {
                    mPriceSpinnerView.setVisibility(View.GONE);
                    mAddToCartView.setVisibility(View.GONE);
                    textViewPriceLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * On the first call it builds the adapter and binder. Later calls only swap in the new cursor,
     * so the spinner keeps the same adapter.
     */
    private void initPriceView(Cursor cursor) {
        mPriceSpinnerView.setVisibility(View.VISIBLE);
        mPriceView.setVisibility(View.GONE);

        if (mPriceSpinnerAdapter == null) {
            mPriceSpinnerAdapter = new SimpleCursorAdapter(
                    getActivity(),
                    R.layout.fragment_gadget_take_away_spinner_item,
                    cursor,
                    new String[]{"name", "price", "price"},
                    new int[]{android.R.id.text1, android.R.id.text2, R.id.take_away_currency}, 0
            );
            // change the Money symbol
            mPriceSpinnerAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int i) {
                    boolean handled = false;
                    if (view.getId() == R.id.take_away_currency) {
                        ((TextView) view).setText(mCurrency);
                        handled = true;
                    }
                    return handled;
                }
            });
            mPriceSpinnerView.setAdapter(mPriceSpinnerAdapter);
        } else {
            mPriceSpinnerAdapter.swapCursor(cursor);
        }
    }


    /**
     * subProductIds is rebuilt on every click. It is filled from each group's checked radio
     * button, where -1 means none is checked, or from every checked checkbox. View ids are the
     * options' remote ids, so they can be sent as they are.
     */
    private void prepareToRequestEntity() {
        TakeAwayAddToCartEntity.Item item = mRequestEntity.item;
        item.subProductIds = new ArrayList<Integer>();
        if (subProductsViewsArrayList != null) {
            for (SubProductsViews subProductSelection: subProductsViewsArrayList) {
                if (subProductSelection.getIsLimited() == 1) {
                    int checkedId = subProductSelection.getRadioGroup().getCheckedRadioButtonId();
                    if ( checkedId != -1) {
                        item.subProductIds.add(checkedId);
                    }
                } else {
                    for (CheckBox c: subProductSelection.getCheckBoxArrayList()) {
                        if (c.isChecked()){
                            item.subProductIds.add(c.getId());
                        }
                    }
                }
            }
        }
        // The spinner's selected item is the price cursor at that row, and its remote_id becomes
        // pricedSizeId. When the spinner is hidden, pricedSizeId is not touched here.
        if (mPriceSpinnerView.getVisibility() == View.VISIBLE) {
            Cursor c = (Cursor) mPriceSpinnerView.getSelectedItem();
            item.pricedSizeId = c.getLong(c.getColumnIndex("remote_id"));
        }
        item.productId = getParentId();
    }

    /**
     * Rows are grouped by sub-product id in a TreeMap, so groups are laid out in ascending id
     * order. For example, rows (7, Small), (3, Cheese), (7, Large) give group 3 with Cheese first,
     * then group 7 with Small and Large.
     */
    private void initSubProductsView(Cursor cursor) {

        if (cursor.moveToFirst()) {

            subProductsViewsArrayList = new ArrayList<SubProductsViews>();
            Map<Integer, SubProducts> subProductGroups = new TreeMap<Integer, SubProducts>();
            do {
                int groupId = CursorUtils.getInt(cursor, "take_away_item_subproduct__id");
                long remoteId = CursorUtils.getLong(cursor, "take_away_item_price_remote_id");
                String name = CursorUtils.getString(cursor, "take_away_item_price_name");
                String price = CursorUtils.getString(cursor, "take_away_item_price_price");
                int isLimited = CursorUtils.getInt(cursor, "take_away_item_subproduct_is_limited");
                String nameGroupSubProducts = CursorUtils.getString(cursor, "take_away_item_subproduct_name");
                SubProducts group = subProductGroups.get(groupId);
                ArrayList<SubProducts.SubProductsItem> items;
                if (group != null){
                    items = group.getSubProductsItemArrayList();
                } else {
                    items = new ArrayList<SubProducts.SubProductsItem>();
                }
                // The price column is read as a string and parsed as a float; a null or
                // non-numeric value makes parseFloat throw.
                items.add(new SubProducts.SubProductsItem(remoteId, name, Float.parseFloat(price)));
                // Each row replaces the map entry with a new SubProducts that shares the same item
                // list. The group's isLimited and name therefore come from the last row of that
                // group.
                subProductGroups.put(groupId, new SubProducts(isLimited, nameGroupSubProducts, items));
            } while (cursor.moveToNext());
            // Clears views from any earlier load, so a reloaded cursor does not add the groups
            // twice.
            if (mSubProductsView != null) {
                mSubProductsView.removeAllViews();
            }
                int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin);

                for (Map.Entry<Integer, SubProducts> entry : subProductGroups.entrySet()) {
                    ArrayList<SubProducts.SubProductsItem> subProductsItemArrayList = entry.getValue().getSubProductsItemArrayList();
                    // One expandable section is inflated per group, and its header shows the group
                    // name.
                    ExpandableLayout expandableLayout = (ExpandableLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_gadget_take_away_detail_expanded_layout, null);
                    expandableLayout.setPadding(0, padding, 0, 0);
                    ((TextView)expandableLayout.getHeaderLayout().findViewById(R.id.header_text)).setText(entry.getValue().getNameGroupSubProducts());
                    LinearLayout contentLayout = ((LinearLayout)expandableLayout.getContentLayout().findViewById(R.id.content_layout));
                    ArrayList<CheckBox> checkBoxArrayList;
                    // A group with isLimited 1 allows a single choice through a RadioGroup. Any
                    // other value gives independent checkboxes.
                    if (entry.getValue().isLimited == 1) {
                        RadioGroup radioGroup = new RadioGroup(getActivity());
                        for (SubProducts.SubProductsItem subProductsItem: subProductsItemArrayList) {
                            RadioButton radioButton = new RadioButton(getActivity());
                            radioButton.setText(subProductsItem.getName() + " - " + subProductsItem.getPrice() + " " + mCurrency);
                            // The remote id is narrowed to int for the view id.
                            // prepareToRequestEntity reads it back as the sub-product id, so ids
                            // above Integer.MAX_VALUE would wrap.
                            radioButton.setId((int)subProductsItem.getRemoteId());
                            radioGroup.addView(radioButton);
                        }
                        contentLayout.addView(radioGroup);
                        subProductsViewsArrayList.add(new SubProductsViews(1, radioGroup));
                    } else {
                        checkBoxArrayList = new ArrayList<CheckBox>();
                        for (SubProducts.SubProductsItem subProductsItem: subProductsItemArrayList) {
                            CheckBox checkBox = new CheckBox(getActivity());
                            checkBox.setText(subProductsItem.getName() + " - " + subProductsItem.getPrice() + " " + mCurrency);
                            checkBox.setId((int)subProductsItem.getRemoteId());
                            checkBoxArrayList.add(checkBox);
                            contentLayout.addView(checkBox);
                        }
                        subProductsViewsArrayList.add(new SubProductsViews(0, checkBoxArrayList));
                    }
                    // Without this, each section stays in the state given by its layout until the
                    // user taps it.
                    if (showSubProducts) {
                        expandableLayout.show();
                    }
                    mSubProductsView.addView(expandableLayout);
                }

        }
    }
}
