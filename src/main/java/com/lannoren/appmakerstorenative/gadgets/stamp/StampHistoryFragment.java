/*
 * Shows the stamp history for one gadget, or for all gadgets if a saved setting asks for it, as a
 * list with a summary header. onCreate starts two loaders at once: one reads the gadget's
 * key/value settings and the other maps stamp gadget ids to titles. Each records that it has
 * finished in a boolean flag and calls loadLoaderStampShowHistory, which starts the history loader
 * only after both flags are set. The history result is grouped by stamp_history_id, and each group
 * is re-queried to build one StampHistory entry with all its coordinates. The entries are then
 * shown through StampHistoryAdapter.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class StampHistoryFragment extends ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key under which newInstance stores the gadget id and onCreate reads it back.
     */
    private static final String GADGET_ID = "gadget_id";

    public static final int LOADER_SETTING = 1;
    public static final int LOADER_GADGET_NAME = 2;
    public static final int LOADER_STAMP_SHOW_HISTORY = 3;

    private long gadgetId;
    private HashMap<Integer, String> nameGadgetMap;
    /**
     * Filled from the settings row before the history loader can start. When it is false the
     * history query is limited to gadgetId, and when true items from every gadget are loaded.
     */
    private Boolean showAllHistory;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * settingLoaded and gadgetNamesLoaded record which of the two prerequisite loaders has
     * delivered. The history loader starts only once both are true.
     */
    private boolean settingLoaded;
    private boolean gadgetNamesLoaded;
    /**
     * The header currently attached to the list, kept so that a reload can remove it before a new
     * one is added.
     */
    private View header = null;

    public static StampHistoryFragment newInstance(long id) {
        StampHistoryFragment fragment = new StampHistoryFragment();
        Bundle args = new Bundle();
        args.putLong(GADGET_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no loader is started and the list stays empty.
        if (getArguments() != null) {
            gadgetId = getArguments().getLong(GADGET_ID);
            gadgetNamesLoaded = false;
            settingLoaded = false;
            // Both prerequisite loaders start together, so their results may arrive in either
            // order.
            getLoaderManager().initLoader(LOADER_SETTING, Bundle.EMPTY, this);
            getLoaderManager().initLoader(LOADER_GADGET_NAME, Bundle.EMPTY, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_SETTING:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("key_value_saveable"), null,
                        "gadget_id = ?",
                        new String[]{String.valueOf(gadgetId)}, null);
                break;
            case LOADER_GADGET_NAME:
                loader = new CursorLoader(getActivity(), AppProvider.contentUri("gadget"),
                        new String[]{"_id", "title", "key"},
                        "key = ?", new String[]{getString(R.string.stamp)}, null);
                break;
            case LOADER_STAMP_SHOW_HISTORY:
                String selection = null;
                String[] selectionArgs = null;

                // This loader is only created after the settings row has been read, so
                // showAllHistory has been assigned by this point.
                if (!showAllHistory) {
                    selection = "gadget_id = ?";
                    selectionArgs = new String[]{String.valueOf(gadgetId)};
                }

                loader = new CursorLoader(getActivity(), AppProvider.contentUri("stamp_history_items"), null,
                        selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    // The history loader needs both the settings and the gadget names
    private void loadLoaderStampShowHistory() {
        if (settingLoaded && gadgetNamesLoaded) {
            // initLoader reuses an existing loader with the same id, so a later call with both
            // flags still set does not restart the history query.
            getLoaderManager().initLoader(LOADER_STAMP_SHOW_HISTORY, Bundle.EMPTY, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Cursor cursorHistory;
        int columnIndexStampGadgetId;
        int columnIndexStampIsCleared;
        int columnIndexStampHistoryCollectedAmount;
        int columnIndexStampHistoryLimitAmount;
        int columnIndexStampHistoryStartTime;
        int columnIndexStampHistoryUpdatedAt;
        int columnIndexStampHistoryLatitude;
        int columnIndexStampHistoryLongitude;
        switch (loader.getId()) {
            case LOADER_SETTING:
                // If no settings row matches gadgetId, settingLoaded stays false and the history
                // loader never starts.
                if (cursor.moveToFirst()) {
                    DataStore.KeyValueSaveable.Result result = new DataStore.KeyValueSaveable.Result(cursor);
                    showAllHistory = result.get("use_all_gadgets_history").getAsBoolean();
                    settingLoaded = true;
                    loadLoaderStampShowHistory();
                }
                break;
            case LOADER_GADGET_NAME:
                if (cursor.moveToFirst()) {
                    // Maps each stamp gadget's _id to its title, for the adapter to label entries.
                    nameGadgetMap = new HashMap<Integer, String>(cursor.getCount());

                    int columnIndexId = cursor.getColumnIndex("_id");
                    int columnIndexTitle = cursor.getColumnIndex("title");

                    do {
                        String title = cursor.getString(columnIndexTitle);
                        int id = cursor.getInt(columnIndexId);
                        nameGadgetMap.put(id, title);
                    } while (cursor.moveToNext());
                }
                // Set even when no gadget rows came back, in which case nameGadgetMap stays null
                // when it is passed to the adapter.
                gadgetNamesLoaded = true;
                loadLoaderStampShowHistory();
                break;
            case LOADER_STAMP_SHOW_HISTORY:
                if (cursor.moveToFirst()) {
                    // Stamp history ids in descending order
                    Set<Integer> stampSet = new TreeSet<Integer>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // Several item rows can share one stamp_history_id, and the set collapses them
                    // to a single entry per history.
                    int columnIndexStampHistoryId = cursor.getColumnIndex("stamp_history_id");

                    do {
                        stampSet.add(cursor.getInt(columnIndexStampHistoryId));
                    } while (cursor.moveToNext());

                    cursorHistory = null;
                    ArrayList<StampHistory> stampHistoryList = new ArrayList<StampHistory>(stampSet.size());
                    for (Integer stampHistoryId : stampSet) {
                        // Each history id is queried again by id alone, without a gadget filter,
                        // to get all of that history's rows.
                        cursorHistory = getActivity().getContentResolver().query(
                                AppProvider.contentUri("stamp_history_items"), null,
                                "stamp_history_id = ?",
                                new String[]{String.valueOf(stampHistoryId)}, null);

                        if (cursorHistory.moveToFirst()) {
                            columnIndexStampGadgetId = cursorHistory.getColumnIndex("gadget_id");
                            columnIndexStampIsCleared = cursorHistory.getColumnIndex("is_cleared");
                            columnIndexStampHistoryCollectedAmount = cursorHistory.getColumnIndex("stamp_history_collected_amount");
                            columnIndexStampHistoryLimitAmount = cursorHistory.getColumnIndex("stamp_history_limit_amount");
                            columnIndexStampHistoryStartTime = cursorHistory.getColumnIndex("stamp_history_start_time");
                            columnIndexStampHistoryUpdatedAt = cursorHistory.getColumnIndex("stamp_history_updated_at");
                            columnIndexStampHistoryLatitude = cursorHistory.getColumnIndex("latitude");
                            columnIndexStampHistoryLongitude = cursorHistory.getColumnIndex("longitude");

                            ArrayList<StampHistory.StampHistoryCoordinates> stampHistoryCoordinatesList =
                                    new ArrayList<StampHistory.StampHistoryCoordinates>(cursorHistory.getCount());

                            // Every row adds one latitude/longitude pair, while the remaining
                            // fields come from the first row only.
                            do {
                                stampHistoryCoordinatesList.add(new StampHistory.StampHistoryCoordinates(
                                        cursorHistory.getString(columnIndexStampHistoryLatitude),
                                        cursorHistory.getString(columnIndexStampHistoryLongitude)
                                ));
                            } while (cursorHistory.moveToNext());

                            // Rewinds, because the coordinate loop left the cursor past the last
                            // row.
                            cursorHistory.moveToFirst();
                            stampHistoryList.add(new StampHistory(
                                    cursorHistory.getInt(columnIndexStampGadgetId),
                                    cursorHistory.getInt(columnIndexStampIsCleared),
                                    cursorHistory.getInt(columnIndexStampHistoryCollectedAmount),
                                    cursorHistory.getInt(columnIndexStampHistoryLimitAmount),
                                    cursorHistory.getInt(columnIndexStampHistoryStartTime),
                                    cursorHistory.getInt(columnIndexStampHistoryUpdatedAt),
                                    stampHistoryCoordinatesList));
                        }
                        cursorHistory.close();
                    }

                    // The list follows the descending id order, so its last entry has the lowest
                    // id and gives the start time, and its first entry gives the latest update.
                    long startTime = stampHistoryList.get(stampHistoryList.size() - 1).getStampHistoryStartTime();
                    long updatedAt = stampHistoryList.get(0).getStampHistoryUpdatedAt();
                    // total counts item rows of the loader cursor, while bonuses counts histories
                    // with is_cleared equal to 1. For example, three histories of two rows each,
                    // one of them cleared, show "6/1".
                    int total = cursor.getCount();
                    int bonuses = 0;

                    for (StampHistory stampHistory : stampHistoryList) {
                        if (1 == stampHistory.getIsCleared()) {
                            bonuses++;
                        }
                    }

                    if (header != null) {
                        getListView().removeHeaderView(header);
                    }

                    // Times are stored in seconds and multiplied by 1000 for Date, which expects
                    // milliseconds.
                    header = View.inflate(getActivity(), R.layout.fragment_gadget_stamp_history_list_header, null);
                    ((TextView) header.findViewById(R.id.textViewFrom)).setText("From: " + simpleDateFormat.format(new Date(startTime * 1000)));
                    ((TextView) header.findViewById(R.id.textViewTo)).setText("To: " + simpleDateFormat.format(new Date(updatedAt * 1000)));
                    ((TextView) header.findViewById(R.id.textViewTotalBonuses)).setText(total + "/" + bonuses);

                    getListView().addHeaderView(header);

                    StampHistoryAdapter adapter = new StampHistoryAdapter(getActivity(), nameGadgetMap, showAllHistory, stampHistoryList);
                    setListAdapter(adapter);

                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
