/*
 * Shows one level of an information hierarchy: a header describing the parent item (title, HTML
 * description, photo, address, tags, contacts, optional route) above a list of its child items,
 * which can be narrowed by tag and by title search. Loading is chained: the default-tags loader
 * first collects the child ids to scope the tag menu, then the header, tag-text and contacts
 * loaders start, and only once the header arrives is the main list loader (id 0) started and its
 * results let through. Every list rebuild derives its SQL selection from the base selection
 * captured in onCreate plus the current tag groups, dialog choices and search text. Tag choices
 * come back from InformationDialogTagsFragment through onActivityResult, and tapping a row opens
 * another instance of this same fragment.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.BaseGadgetListFragment;
import com.lannoren.appmakerstorenative.gadgets.about_us.ContactsValueNormalizer;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.RouteActivity;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class InformationMainFragment extends BaseGadgetListFragment {
    /**
     * Column names of the joined information/tags rows; TITLE is the column the search text is
     * matched against and TAG_ID the column every tag filter compares.
     */
    public static final String TITLE = "information_item_title",
            DESCRIPTION = "information_item_description",
            PHOTO_LARGE = "information_item_photo_large",
            TAG_ID = "Tags__id",

            TAG_PARENT_ID = "Tags_parent_id",
            TAG_TITLE = "Tags_title";
    public static final String INFORMATION_CONTENT_URI = "information_item";
    /**
     * REQUEST_CODE marks the tag dialog started from the filter item; only a result delivered with
     * RESULT_CODE is applied in onActivityResult.
     */
    public static final int RESULT_CODE = 101, REQUEST_CODE = 100;


    /**
     * Columns read for the parent item's header row in initHeaderView.
     */
    private static final String[] PROJECTION = {
            "title",
            "type",
            "description",
            "photo_original",
            "address",
            "latitude",
            "longitude"
    };
    /**
     * One row per listed item: the aggregates fold the joined tag rows, so an item tagged Red and
     * Blue gets "Red, Blue" (GROUP_CONCAT joins with a bare comma and REPLACE adds the space),
     * plus the number of distinct children.
     */
    private static final String[] LIST_PROJECTION = {
            "information_item_photo_large",
            "information_item_title",
            "_id",
            "REPLACE(GROUP_CONCAT(DISTINCT " + TAG_TITLE + "), ',', ', ')",
            "COUNT(DISTINCT children_count__id)"
    };
    /**
     * Loader ids for the header and side queries; LOADER_DEFAULT (0) is the main list loader, so
     * every id here must differ from it and from each other.
     */
    private static final int LOADER_HEADER = 2,
            LOADER_TAGS = 3,
            LOADER_TAGS_MENU = 4,
            LOADER_CONTACTS = 5,
            LOADER_DEFAULT_TAGS = 6;
    /**
     * Tag ids chosen in the dialog; read only when orAnd is false.
     */
    private ArrayList<Integer> summaryTags;
    /**
     * Tag groups keyed by the order in which each tag name was first seen, built once by
     * initTagsMenu; each holder collects every tag id that shares its name.
     */
    private SparseArray<TagInfoHolder> mTagsStateList;
    /**
     * Inflated anew with each view of the list.
     */
    private View mHeaderView;
    private LayoutInflater mInflater;
    private TextView mTitleView,
            mTagsView,
            mTextViewAddress;
    private WebView webViewDescription;
    private ImageView mImageView;
    /**
     * Selection supplied by the base class before any filtering; every rebuild starts from it, so
     * tag and search clauses never pile up.
     */
    private String mBaseSelection;
    private MenuItem mFilterMenuItem, mRouteMenuItem;
    /**
     * Clause limiting the tag menu to tags whose parent_id is one of the listed items; null until
     * the default-tags loader returns rows.
     */
    private StringBuilder builderTagsQuery;
    private LinearLayout mContactsView;
    private SearchView searchView;
    /**
     * Latest search text; null or empty means no title filter.
     */
    private String filterString;
    /**
     * loadChildIfOneItem is reported to the base class and turned off once the header has a title,
     * a dialog result arrives or text is searched; headerLoaded holds back main-list results
     * until the header has loaded; tags mirrors whether the filter item should show; allList and
     * orAnd are the dialog choices, both true until a result arrives; navigation becomes true once
     * the header has coordinates.
     */
    private boolean loadChildIfOneItem = true,
            firstShowTagsList = true,
            headerLoaded = false,
            tags = false,
            allList = true,
            orAnd = true,
            firstLoadDefault = true,
            navigation;
    /**
     * Coordinates of the parent item; 0 on either axis is treated as no location, which keeps
     * routing hidden.
     */
    private double latitude = 0, longitude = 0;

    @Override
    protected CursorAdapter getMainAdapter(Cursor cursor) {
        return new InformationMainFragmentAdapter(getActivity(), cursor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view gets a fresh header: the old one still belongs to the old list.
        mHeaderView = mInflater.inflate(R.layout.fragment_gadget_information_header, getListView(), false);

        mTitleView = (TextView) mHeaderView.findViewById(android.R.id.text1);
        webViewDescription = ((WebView) mHeaderView.findViewById(R.id.web_view_description));
        WebViewUtils.tuneWebView(getActivity(), webViewDescription);
        mTagsView = (TextView) mHeaderView.findViewById(R.id.tags);
        mImageView = (ImageView) mHeaderView.findViewById(R.id.image);
        mTextViewAddress = (TextView) mHeaderView.findViewById(R.id.text_view_address);
        mContactsView = (LinearLayout) mHeaderView.findViewById(R.id.information_contacts_list);

        // The adapter is cleared before the header is added because older ListView versions reject
        // addHeaderView once an adapter is set.
        if (getListAdapter() != null) {
            setListAdapter(null);
        }
        getListView().addHeaderView(mHeaderView, null, false);

        // Starts the chain: the default-tags result triggers the header, tags and contacts
        // loaders.
        getLoaderManager().initLoader(LOADER_DEFAULT_TAGS, Bundle.EMPTY, this);
    }

    @Override
    public CursorLoader onCursorLoaderCreate(Context context, int loaderId, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_DEFAULT:
                // Results of loader 0 are ignored until initHeaderView has run. A non-empty result
                // always reaches the base class; an empty one does only if the previous delivered
                // result was non-empty. Trace: 3 rows pass, then 0 rows pass and clear
                // firstLoadDefault, another 0 rows is dropped, then 2 rows set it again and pass.
                if (headerLoaded) {
                    if (cursor.getCount() > 0) {
                        firstLoadDefault = true;
                    }
                    if (firstLoadDefault) {
                        super.onLoadFinished(loader, cursor);
                    }
                    if (cursor.getCount() == 0) {
                        firstLoadDefault = false;
                    }
                }
                break;
            case LOADER_HEADER:
                initHeaderView(cursor);
                break;
            case LOADER_TAGS:
                initTagsText(cursor);
                break;
            case LOADER_TAGS_MENU:
                initTagsMenu(cursor);
                break;
            case LOADER_CONTACTS:
                initContacts(cursor);
                break;
            case LOADER_DEFAULT_TAGS:
                // Rows with _id 12 and 15 build " AND (parent_id = 12 OR parent_id = 15)", and the
                // tag menu loader is restarted so it picks the clause up.
                if (cursor.moveToFirst()) {
                    // Restricts the tags menu to tags belonging to the listed items
                    builderTagsQuery = new StringBuilder();
                    builderTagsQuery.append(" AND (");
                    do {
                        builderTagsQuery
                                .append("parent_id")
                                .append(" = ")
                                .append(CursorUtils.getString(cursor, "_id"));
                        if (!cursor.isLast()) builderTagsQuery.append(" OR ");
                        else builderTagsQuery.append(")");
                    } while (cursor.moveToNext());
                    // Also when the menu comes later: onCreateOptionsMenu then loads the tag menu again.
                    tags = true;
                    getLoaderManager().restartLoader(LOADER_TAGS_MENU, Bundle.EMPTY, this);
                } else {
                    tags = false;
                    if (mFilterMenuItem != null) {
                        mFilterMenuItem.setVisible(false);
                    }
                }
                // initLoader reuses an existing loader with the same id rather than restarting it.
                getLoaderManager().initLoader(LOADER_HEADER, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_TAGS, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_CONTACTS, Bundle.EMPTY, this);
                break;
        }
    }

    private void initTagsText(Cursor cursor) {
        CharSequence tags = getTagsFromCursor(cursor);
        if (!TextUtils.isEmpty(tags)) {
            mTagsView.setVisibility(View.VISIBLE);
            mTagsView.setText(tags);
        } else {
            mTagsView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the title of every row with ", ", e.g. rows News and Sport become "News, Sport"; an
     * empty cursor yields an empty builder, which hides the tags view.
     */
    private CharSequence getTagsFromCursor(Cursor c) {
        int index = c.getColumnIndex("title");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (c.moveToFirst()) {
            do {
                String tag = c.getString(index);
                builder.append(tag);
                if (!c.isLast()) {
                    builder.append(", ");
                }
            } while (c.moveToNext());
        }
        return builder;
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the filter item.
     */
    private void initTagsMenu(Cursor c) {
        if (mFilterMenuItem != null) {
            if (c.getCount() > 0) {
                mFilterMenuItem.setVisible(true);
                tags = true;
            } else {
                mFilterMenuItem.setVisible(false);
                tags = false;
            }

            // Groups are built only once, so checked states survive later reloads. Rows arrive
            // sorted by title; e.g. (5 Blue, item 10), (4 Red, item 10), (9 Red, item 11) give key
            // 0 Blue with tag ids [5] and key 1 Red with tag ids [4, 9] and item ids [10, 11], all
            // checked.
            if (mTagsStateList == null) {
                mTagsStateList = new SparseArray<TagInfoHolder>(c.getCount());
                int index = c.getColumnIndexOrThrow("title"),
                        indexId = c.getColumnIndexOrThrow("_id"),
                        itemIdIndex = c.getColumnIndexOrThrow("parent_id"),
                        count = 0;
                // Groups tags with the same name into a single entry
                HashMap<String, Integer> groupKeyByName = new HashMap<>();

                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(indexId);
                        String name = c.getString(index);
                        int taggedItemId = c.getInt(itemIdIndex);
                        Integer groupKey = groupKeyByName.get(name);
                        TagInfoHolder info;
                        if (groupKey == null) {
                            groupKeyByName.put(name, count);
                            ArrayList<Integer> tagId = new ArrayList<>();
                            tagId.add(id);
                            ArrayList<Integer> itemId = new ArrayList<>();
                            itemId.add(taggedItemId);
                            info = new TagInfoHolder(true, tagId, itemId, name);
                            mTagsStateList.put(count, info);
                            count++;
                        } else {
                            info = mTagsStateList.get(groupKey);
                            ArrayList<Integer> tagId = info.getTagId();
                            tagId.add(id);
                            ArrayList<Integer> itemId = info.getItemId();
                            itemId.add(taggedItemId);
                            info = new TagInfoHolder(true, tagId, itemId, name);
                            mTagsStateList.put(groupKey, info);
                        }


                    } while (c.moveToNext());
                    mFilterMenuItem.setEnabled(true);
                }
            }
        }
    }

    /**
     * Adds one clickable row per contact under the header, in place of those of an earlier
     * delivery; with no contacts the block is hidden.
     */
    private void initContacts(Cursor cursor) {
        mContactsView.removeAllViews();
        if (cursor.moveToFirst()) {
            mContactsView.setVisibility(View.VISIBLE);
            int labelIndex = cursor.getColumnIndex("title");
            int valueIndex = cursor.getColumnIndex("val");
            int itemTypeIndex = cursor.getColumnIndex("item_type");
            do {
                View item = mInflater
                        .inflate(R.layout.fragment_gadget_contact_item, mContactsView, false);
                // Each call resolves the drawable from the theme anew for this row.
                item.setBackgroundDrawable(getListViewBackgroundDrawable());
                String label = cursor.getString(labelIndex),
                        value = cursor.getString(valueIndex),
                        type = cursor.getString(itemTypeIndex);
                item.setOnClickListener(new ContactClick(value, type));
                ((TextView) item.findViewById(android.R.id.text1)).setText(label);
                ((TextView) item.findViewById(android.R.id.text2)).setText(value);
                mContactsView.addView(item);
            } while (cursor.moveToNext());
        } else {
            mContactsView.setVisibility(View.GONE);
        }

    }

    private Drawable getListViewBackgroundDrawable() {
        // Resolves the theme's list choice indicator from AppTheme; the TypedArray is recycled
        // once its resource id is read.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.listChoiceBackgroundIndicator});
        int attributeResourceId = a.getResourceId(0, 0);
        Drawable drawable = getResources().getDrawable(attributeResourceId);
        a.recycle();
        return drawable;
    }

    /**
     * Creates the filter, route and search items; whichever of menu creation and header loading
     * happens last makes the route item visible via navigationVisible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.information_menu, menu);
        mFilterMenuItem = menu.findItem(R.id.filter);
        if (tags) {
            mFilterMenuItem.setVisible(true);
            // Reloads the tag menu so initTagsMenu runs with mFilterMenuItem set.
            getLoaderManager().restartLoader(LOADER_TAGS_MENU, Bundle.EMPTY, this);
        } else {
            mFilterMenuItem.setVisible(false);
        }
        mRouteMenuItem = menu.findItem(R.id.route);
        navigationVisible();

        searchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Every keystroke rebuilds the list selection by restarting loader 0; submit returns
            // false so the SearchView keeps its default handling.
            @Override
            public boolean onQueryTextChange(String s) {
                if (s != null) {
                    filterString = s;
                    getLoaderManager().restartLoader(LOADER_DEFAULT, Bundle.EMPTY,
                            InformationMainFragment.this);
                }

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                if (mTagsStateList != null) {

                    // Until a dialog result has arrived, and whenever the all-list option is on,
                    // every group is unchecked before the dialog opens, so it starts with nothing
                    // selected.
                    if (firstShowTagsList || allList) {
                        for (int i = 0; i < mTagsStateList.size(); i++) {
                            int key = mTagsStateList.keyAt(i);
                            TagInfoHolder info = mTagsStateList.get(key);
                            info.setChecked(false);
                        }
                    }

                    // The target fragment and REQUEST_CODE route the dialog's result back to
                    // onActivityResult here.
                    InformationDialogTagsFragment fragment = InformationDialogTagsFragment.newInstance(mTagsStateList, orAnd);
                    fragment.setTargetFragment(this, REQUEST_CODE);
                    fragment.show(getFragmentManager(), InformationDialogTagsFragment.class.getCanonicalName());
                }
                break;
            case R.id.route:
                // Routing needs both coordinates to be non-zero.
                if (longitude != 0.0 && latitude != 0.0) {
                    RouteActivity.start(getActivity(), longitude, latitude);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoSwitchOnChildFragmentIfOneItem() {
        return loadChildIfOneItem;
    }

    /**
     * Fills the header from the parent item, or removes it when no row exists; a parent of type
     * "item" hides the search box. Either way it then opens the gate and starts the main list
     * loader, so the list never loads before the header.
     */
    private void initHeaderView(Cursor cursor) {
        if (cursor.moveToFirst()) {
            String title = CursorUtils.getString(cursor, "title"),
                    description = CursorUtils.getString(cursor, "description"),
                    photoUrl = CursorUtils.getString(cursor, "photo_original"),
                    address = CursorUtils.getString(cursor, "address"),
                    type = CursorUtils.getString(cursor, "type");

            latitude = CursorUtils.getDouble(cursor, "latitude");
            longitude = CursorUtils.getDouble(cursor, "longitude");

            if ("item".equals(type)) {
                searchView.setVisibility(View.INVISIBLE);
            } else {
                searchView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(title);
            if (!TextUtils.isEmpty(description)) {
                webViewDescription.setVisibility(View.VISIBLE);
                WebViewUtils.loadData(webViewDescription, description);
            } else {
                webViewDescription.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(photoUrl)) {
                mImageView.setVisibility(View.VISIBLE);
                Glider.show(getActivity(), photoUrl, mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }
            if (address != null && !TextUtils.isEmpty(address)) {
                mTextViewAddress.setVisibility(View.VISIBLE);
                mTextViewAddress.setText(address);
            } else {
                mTextViewAddress.setVisibility(View.GONE);
            }
            if (longitude != 0 && latitude != 0) {
                navigation = true;
                navigationVisible();
            }
            // Once the header has a title, the base class is told not to jump straight into a lone
            // child.
            if (title != null) {
                loadChildIfOneItem = false;
            }
        } else {
            getListView().removeHeaderView(mHeaderView);
        }
        headerLoaded = true;
        getLoaderManager().initLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
    }

    private void navigationVisible() {
        if (mRouteMenuItem != null && navigation) {
            mRouteMenuItem.setVisible(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBaseSelection is captured here, before prepareSelectionAndArgs ever calls
        // setMainSelection.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBaseSelection = getMainSelection();
    }

    @Override
    protected String getSelectionParentColumn() {
        return "information_item_parent_id";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_DEFAULT:
                // prepareSelectionAndArgs must run first because it stores the selection that
                // getMainSelection returns next; rows are sorted by type, then position.
                prepareSelectionAndArgs();
                loader = new CursorLoader(getActivity(), getContentUri(),
                        LIST_PROJECTION, getMainSelection(), getMainSelectionArgs(),
                        "information_item_type ASC, information_item_position ASC");
                break;
            case LOADER_HEADER:
                // Header, tags and contacts are all fetched for getParentId(), the item this level
                // describes.
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("information_item", getParentId()),
                        PROJECTION, null, null, "position");
                break;
            case LOADER_TAGS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("tags"), null,
                        "parent_id = ?",
                        new String[]{Long.toString(getParentId())}, "title");
                break;
            case LOADER_TAGS_MENU:
                // Tags of the whole gadget, narrowed by builderTagsQuery when one exists, e.g.
                // "gadget_id = ? AND (parent_id = 12 OR parent_id = 15)".
                String selection = "gadget_id = ?";
                if (builderTagsQuery != null && !TextUtils.isEmpty(builderTagsQuery.toString())) {
                    selection += builderTagsQuery.toString();
                }
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("tags"), null,
                        selection,
                        new String[]{Long.toString(getGadgetId())}, "title");
                break;
            case LOADER_CONTACTS:
                loader = new CursorLoader(getActivity(),
                        AppProvider.contentUri("contacts_and_socials"), null,
                        "parentId = ?",
                        new String[]{Long.toString(getParentId())}, "type");
                break;
            case LOADER_DEFAULT_TAGS:
                // Uses the unfiltered base selection, so the tag menu reflects every child rather
                // than the currently filtered list.
                loader = new CursorLoader(getActivity(), getContentUri(),
                        LIST_PROJECTION, mBaseSelection, getMainSelectionArgs(), null);
                break;
        }
        return loader;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Missing extras fall back to true; restarting loader 0 makes prepareSelectionAndArgs
        // apply the new choices.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            firstShowTagsList = false;
            loadChildIfOneItem = false;
            allList = data.getBooleanExtra("all_list", true);
            orAnd = data.getBooleanExtra("or_and", true);
            summaryTags =
                    data.getIntegerArrayListExtra("array_list_tags");
            getLoaderManager().restartLoader(LOADER_DEFAULT, Bundle.EMPTY, this);
        }
    }

    /**
     * Rebuilds the list selection from mBaseSelection. With tag groups present and both options
     * on, rows qualify if untagged or carrying any checked tag id, e.g. base S with Red [4, 9]
     * checked gives "S AND (IFNULL(Tags__id,'')='' OR Tags__id = 4 OR Tags__id = 9)". With allList
     * off the group starts from Tags__id equal to the parent id instead.
     */
    private void prepareSelectionAndArgs() {

        StringBuilder builder = new StringBuilder();
        builder.append(mBaseSelection);

        if (mTagsStateList != null && mTagsStateList.size() > 0) {
            int size = mTagsStateList.size();
            if (allList) {
                if (orAnd) {
                    builder.append(" AND (")
                            .append("IFNULL(")
                            .append(TAG_ID)
                            .append(",'')")
                            .append('=')
                            .append("''");
                }
            } else {
                builder.append(" AND (")
                        .append(TAG_ID)
                        .append('=')
                        .append(getParentId());
            }

            // In OR mode the ids come from checked groups; otherwise they come from summaryTags
            // returned by the dialog.
            if (orAnd) {
                for (int i = 0; i < size; i++) {
                    int id = mTagsStateList.keyAt(i);
                    TagInfoHolder info = mTagsStateList.get(id);
                    if (info != null) {
                        if (info.isChecked()) {
                            ArrayList<Integer> checkedTagIds = info.getTagId();
                            for (Integer checkedTagId : checkedTagIds) {
                                builder.append(" OR ")
                                        .append(TAG_ID)
                                        .append(" = ")
                                        .append(checkedTagId);
                            }
                        }
                    }
                }
                builder.append(')');
            } else {
                if (!allList && summaryTags.size() != 0) {
                    for (Integer integer : summaryTags) {
                        builder.append(" OR ");
                        builder.append(TAG_ID).append(" = ").append(integer);
                    }
                    builder.append(')');
                } else if (!allList) builder.append(")");
            }

        }
        // Single quotes are doubled, so O'Neil becomes LIKE '%O''Neil%'. Tag groups whose name
        // contains the text (case-sensitive) add their ids as alternatives, so an item matches by
        // title or by such a tag.
        if (filterString != null && !TextUtils.isEmpty(filterString)) {
            loadChildIfOneItem = false;
            builder.append(" AND (")
                    .append(InformationMainFragment.TITLE)
                    .append(" LIKE '%")
                    .append(filterString.replace("'", "''"))
                    .append("%'");
            if (mTagsStateList != null && mTagsStateList.size() > 0) {
                ArrayList<Integer> filterTags = new ArrayList<Integer>();
                for (int i = 0; i < mTagsStateList.size(); i++) {
                    TagInfoHolder holder = mTagsStateList.get(mTagsStateList.keyAt(i));
                    String name = holder.getName();
                    if (name.contains(filterString)) {
                        filterTags.addAll(holder.getTagId());
                    }
                }
                if (filterTags.size() > 0) {
                    for (Integer integer : filterTags) {
                        builder.append(" OR ")
                                .append(TAG_ID)
                                .append(" = ")
                                .append(integer);
                    }
                }
            }
            builder.append(")");
        }
        setMainSelection(builder.toString());
    }

    @Override
    public boolean isSearchable() {
        // This fragment drives search through its own SearchView listener.
        return false;
    }

    @Override
    public Class<? extends Fragment> getChildFragment(Cursor cursorAtCurrentPosition) {
        // Every level is opened with this same class, so children get the same header-and-list
        // layout.
        return InformationMainFragment.class;
    }

    @Override
    public Uri getContentUri() {
        // _id is passed as the grouping column so the aggregates in LIST_PROJECTION yield one row
        // per item rather than one per joined tag.
        return AppProvider.contentUriGroupBy("information_with_tags_view", "_id");
    }

    /**
     * Opens a contact's value in a viewer after normalizing it by the contact's type.
     */
    private class ContactClick implements View.OnClickListener {
        private final String mType, mValue;

        public ContactClick(String value, String type) {
            mType = type;
            mValue = value;
        }

        @Override
        public void onClick(View view) {
            String value = null;
            try {
                value = mValue;
                // valueOf throws IllegalArgumentException when no constant is named like the type;
                // the raw value is then used unchanged.
                ContactsValueNormalizer normalizer = ContactsValueNormalizer.valueOf(mType);
                value = normalizer.normalize(value);
            } catch (IllegalArgumentException e) {
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            // If no activity can view the URI, an error toast is shown instead.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Toaster.showError(getActivity(), R.string.error_activity_not_found);
            }
        }
    }

    /**
     * One tag name with its checked state, the ids of every tag row bearing that name and the ids
     * of their parent items; parcelable so it can be handed to the tag dialog.
     */
    protected static class TagInfoHolder implements Parcelable {
        private boolean isChecked;
        private ArrayList<Integer> tagId;
        private ArrayList<Integer> itemId;
        private String name;

        private TagInfoHolder(boolean isChecked, ArrayList<Integer> tagId, ArrayList<Integer> itemId, String name) {
            this.isChecked = isChecked;
            this.tagId = tagId;
            this.itemId = itemId;
            this.name = name;
        }

        public boolean isChecked() {
            return isChecked;
        }


        public ArrayList<Integer> getTagId() {
            return tagId;
        }

        public String getName() {
            return name;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public ArrayList<Integer> getItemId() {
            return itemId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor below reads back in
            // the same order; changing one side alone misreads every field after it.
            dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
            dest.writeSerializable(this.tagId);
            dest.writeSerializable(this.itemId);
            dest.writeString(this.name);
        }

        private TagInfoHolder(Parcel in) {
            this.isChecked = in.readByte() != 0;
            this.tagId = (ArrayList<Integer>) in.readSerializable();
            this.itemId = (ArrayList<Integer>) in.readSerializable();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<TagInfoHolder> CREATOR = new Parcelable.Creator<TagInfoHolder>() {
            @Override
            public TagInfoHolder createFromParcel(Parcel source) {
                return new TagInfoHolder(source);
            }

            @Override
            public TagInfoHolder[] newArray(int size) {
                return new TagInfoHolder[size];
            }
        };
    }

}
