/*
 * Lists the free one-hour slots of the day picked in BookingMainFragment, from day_start_hour up to
 * day_end_hour. A slot is taken when a booking_item row of the gadget overlaps it. A tap on a slot
 * opens BookingFormEditorFragment as a dialog with this fragment as its target; once the booking
 * has been sent, the dialog reports back through onActivityResult and the calendar is shown again.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.data.AppProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookingTimeList extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int LOADER = 1;
    public static final int REQUEST_CODE = 1;
    /**
     * Result code of BookingFormEditorFragment once the booking has been accepted.
     */
    public static final int RESULT_CODE = 10;

    /**
     * The picked day; only the hour of day is changed to get a slot.
     */
    private Calendar day;
    private long parentId;
    private int dayStartHour;
    private int dayEndHour;
    /**
     * Start hour of each row of the list, in list order.
     */
    private ArrayList<Integer> freeHours = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The calendar hands over the picked day with the current time of day, so minutes and
        // seconds are cleared here.
        day = Calendar.getInstance();
        day.setTime((Date) arguments.getSerializable(BookingMainFragment.DATE));
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        parentId = arguments.getLong("parent_id");
        dayStartHour = arguments.getInt(BookingMainFragment.DAY_START_HOUR);
        dayEndHour = arguments.getInt(BookingMainFragment.DAY_END_HOUR);
        getLoaderManager().initLoader(LOADER, Bundle.EMPTY, this);
    }

    /**
     * Start of the given hour of the picked day in epoch seconds; hour 24 gives the next midnight.
     */
    private long getHourStart(int hour) {
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis() / 1000;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the bookings that overlap the working hours of the picked day.
        return new CursorLoader(
                getActivity(),
                AppProvider.contentUri("booking_item"),
                new String[]{"start_at", "end_at"},
                "parent_id = ? AND start_at < ? AND end_at > ?",
                new String[]{String.valueOf(parentId), String.valueOf(getHourStart(dayEndHour)),
                        String.valueOf(getHourStart(dayStartHour))},
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        freeHours = new ArrayList<>();
        ArrayList<String> slots = new ArrayList<>();
        int indexStart = cursor.getColumnIndex("start_at");
        int indexEnd = cursor.getColumnIndex("end_at");
        for (int hour = dayStartHour; hour < dayEndHour; hour++) {
            long slotStart = getHourStart(hour);
            long slotEnd = getHourStart(hour + 1);
            boolean free = true;
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getLong(indexStart) < slotEnd && cursor.getLong(indexEnd) > slotStart) {
                        free = false;
                    }
                } while (free && cursor.moveToNext());
            }
            if (free) {
                freeHours.add(hour);
                slots.add(String.format(Locale.getDefault(), "%02d:00 - %02d:00", hour, hour + 1));
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, slots));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle arguments = getArguments();
        // These keys must match what BookingFormEditorFragment reads; the month is 1-based there.
        Bundle bundle = new Bundle();
        bundle.putInt("day", day.get(Calendar.DAY_OF_MONTH));
        bundle.putInt("month", day.get(Calendar.MONTH) + 1);
        bundle.putInt("year", day.get(Calendar.YEAR));
        bundle.putInt("hour", freeHours.get(position));
        bundle.putInt("minutes", 0);
        bundle.putLong("parent_id", parentId);
        bundle.putBoolean(BookingMainFragment.PHONE, arguments.getBoolean(BookingMainFragment.PHONE));
        bundle.putBoolean(BookingMainFragment.BORN, arguments.getBoolean(BookingMainFragment.BORN));
        bundle.putBoolean(BookingMainFragment.TEXT, arguments.getBoolean(BookingMainFragment.TEXT));
        bundle.putString("title", arguments.getString("title"));
        bundle.putInt("urgent_days", arguments.getInt("urgent_days"));

        BookingFormEditorFragment fragment = new BookingFormEditorFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, REQUEST_CODE);
        fragment.show(getFragmentManager(), BookingFormEditorFragment.class.getCanonicalName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The booking has been sent: Back to the calendar, which the "booking" back stack entry
        // keeps.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE && data.getBooleanExtra("request", false)) {
            getFragmentManager().popBackStack();
        }
    }
}
