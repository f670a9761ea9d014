/*
 * Shows a month calendar of one gadget's bookings and opens a time list for a chosen day.
 * onCreateView builds the views, hides the banner panel and starts the bookings loader with the
 * fragment arguments. When bookings arrive their start times are stored and the calendar is
 * redrawn, and only then is the settings loader started, because its query needs the parentId that
 * the first loader set. The settings fill the working hours, form field flags, booking window and
 * banner. Picking a date inside the window looks up the gadget title and replaces the container
 * with BookingTimeList.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.disegnator.robotocalendar.RobotoCalendarView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class BookingMainFragment extends Fragment
        implements
        RobotoCalendarView.RobotoCalendarListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys of the arguments Bundle handed to BookingTimeList in onDateSelected.
     */
    public static final String DATE = "date";
    public static final String PHONE = "phone";
    public static final String BORN = "born";
    public static final String TEXT = "text";
    public static final String DAY_START_HOUR = "day_start_hour";
    public static final String DAY_END_HOUR = "day_end_hour";
    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them.
     */
    public static final int LOADER = 1;
    public static final int LOADER_SETTINGS = 2;
    /**
     * Seconds per day, because every timestamp compared in this class is in Unix seconds, not
     * milliseconds.
     */
    public static final int SECONDS_IN_DAY = 86400;
    /**
     * Parses strings of day, month number, year, time and zone, which updateCalendar builds to get
     * each month's first and last second in GMT.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("d M yyyy HH:mm:ss z", Locale.ENGLISH);
    private RobotoCalendarView robotoCalendarView;
    /**
     * Months after the current one that the calendar shows; onLeftButtonClick keeps it from going
     * below zero.
     */
    private int currentMonthIndex = 0;
    /**
     * Set when the bookings loader is created, then read by the settings query and onDateSelected.
     */
    private long parentId;
    private SlidingUpPanelLayout panelLayout;
    private ImageView imageViewBanner;
    private ImageView imageViewArrow;
    private HtmlTextView htmlTextViewBanner;
    private Button button;
    /**
     * Empty until the bookings loader delivers, so the month can be changed before they arrive.
     */
    private ArrayList<Integer> listDateBooking = new ArrayList<>();
    /**
     * Settings fields stay at zero or false until the settings loader delivers; until then
     * onDateSelected's window has zero width.
     */
    private int dayStartHour;
    private int dayEndHour;
    private boolean isFieldPhone;
    private boolean isFieldBorn;
    private boolean isFieldText;
    private Calendar currentCalendar;
    private int urgentDays;
    private int aheadDays;
    private int aheadDaysUnavailable;
    private String bannerPhone;

    /**
     * Swaps the arrow icon so it points up when the panel is collapsed and down when it is
     * expanded.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener =
            new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelCollapsed(View view) {
                    imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_up));
                }

                @Override
                public void onPanelExpanded(View view) {
                    imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));
                }

                @Override
                public void onPanelAnchored(View view) {

                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_booking_main, container, false);
        robotoCalendarView = (RobotoCalendarView) rootView.findViewById(R.id.calendar);
        robotoCalendarView.setRobotoCalendarListener(this);
        panelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        imageViewBanner = (ImageView) rootView.findViewById(R.id.imageViewBanner);
        imageViewArrow = (ImageView) rootView.findViewById(R.id.imageArrow);
        htmlTextViewBanner = (HtmlTextView) rootView.findViewById(R.id.htmlTextViewBanner);
        button = (Button) rootView.findViewById(R.id.button);
        panelLayout.setDragView(imageViewArrow);
        panelLayout.setPanelSlideListener(panelSlideListener);
        // Hidden and collapsed at start, so the banner appears only if the settings turn it on.
        panelLayout.hidePane();
        panelLayout.collapsePane();

        currentCalendar = Calendar.getInstance();
        // The fragment arguments carry the gadget id that GadgetParamBundle extracts in
        // onCreateLoader.
        getLoaderManager().initLoader(LOADER, getArguments(), this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an id other than the two handled below.
        CursorLoader loader = null;
        switch (id) {
            case LOADER:
                // Must run before LOADER_SETTINGS is created, since that query reuses parentId.
                parentId = GadgetParamBundle.getParentId(args);
                loader = new CursorLoader(
                        getActivity(),
                        AppProvider.contentUri("booking_item"),
                        null,
                        "parent_id = ?",
                        new String[]{String.valueOf(parentId)},
                        null
                );
                break;
            case LOADER_SETTINGS:
                loader = new CursorLoader(
                        getActivity(),
                        AppProvider.contentUri("key_value_saveable"),
                        null,
                        "gadget_id = ?",
                        new String[]{String.valueOf(parentId)},
                        null
                );
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER:
                // A fresh list on each delivery, so bookings removed from the provider also lose
                // their marks.
                listDateBooking = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    int indexDate = cursor.getColumnIndex("start_at");
                    do {
                        // start_at is read as Unix seconds, matching the second-based month bounds
                        // in updateCalendar.
                        listDateBooking.add(cursor.getInt(indexDate));
                    } while (cursor.moveToNext());
                }
                updateCalendar();
                // Chained here rather than in onCreateView so parentId is already set; initLoader
                // reuses the loader if it already exists.
                getLoaderManager().initLoader(LOADER_SETTINGS, Bundle.EMPTY, this);
                break;
            case LOADER_SETTINGS:
                // Every setting below is read by key from the key-value rows of this gadget.
                BookingGetSettings settings = new BookingGetSettings(cursor);
                dayStartHour = settings.get("day_start_hour").getAsInteger();
                dayEndHour = settings.get("day_end_hour").getAsInteger();
                isFieldPhone = settings.get("is_field_phone").getAsBoolean();
                isFieldBorn = settings.get("is_field_born").getAsBoolean();
                isFieldText = settings.get("is_field_text").getAsBoolean();
                String bannerImageUrl = settings.get("banner_url").getAsString();
                String bannerText = settings.get("banner_text").getAsString();
                bannerPhone = settings.get("banner_phone").getAsString();
                urgentDays = settings.get("urgent_days").getAsInteger();
                aheadDays = settings.get("ahead_days").getAsInteger();
                aheadDaysUnavailable = settings.get("ahead_days_unavailable").getAsInteger();
                boolean isOnBooking = settings.get("banner_is_on_booking").getAsBoolean();
                // When the banner is off, the panel is hidden again in the else branch.
                if (isOnBooking) {
                    boolean imageExists = false;
                    if (!TextUtils.isEmpty(bannerImageUrl)) {
                        imageExists = true;
                        // The banner is opened once the image has been loaded, also from Picasso's
                        // memory cache on a later visit
                        Picasso.with(getActivity()).load(bannerImageUrl).into(imageViewBanner, new Callback() {
                            @Override
                            public void onSuccess() {
                                // With an image the banner opens one second after it loads; on
                                // error nothing opens it.
                                openBanner(1000L);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(bannerText)) {
                        htmlTextViewBanner.setVisibility(View.VISIBLE);
                        htmlTextViewBanner.setHtmlFromString(bannerText, false);
                    } else {
                        htmlTextViewBanner.setVisibility(View.GONE);
                    }
                    // The call button is shown only when a phone number is set.
                    if (!TextUtils.isEmpty(bannerPhone)) {
                        button.setVisibility(View.VISIBLE);
                        button.setText(getString(R.string.phone) + " " + bannerPhone);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String phoneUri;
                                // A missing leading plus is added, so the number is dialled in
                                // international form.
                                if (bannerPhone.startsWith("+")) {
                                    phoneUri = "tel:" + bannerPhone;
                                } else {
                                    phoneUri = "tel:+" + bannerPhone;
                                }
                                // ACTION_VIEW with a tel: URI opens the dialer with the number
                                // filled in rather than placing the call.
                                Intent intentPhone = new Intent(Intent.ACTION_VIEW);
                                intentPhone.setData(Uri.parse(phoneUri));
                                startActivity(intentPhone);
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                    }
                    // Text or phone alone still open the banner, at once and without waiting for
                    // an image.
                    if (!imageExists) {
                        openBanner(0);
                    }
                } else {
                    panelLayout.hidePane();
                    panelLayout.collapsePane();
                }
                break;

        }
    }

    /**
     * Posts to a Handler on the thread that calls it, here the main thread, so the panel is
     * expanded and shown after delay milliseconds.
     */
    private void openBanner(long delay) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelLayout.expandPane();
                panelLayout.showPane();
            }
        }, delay);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDateSelected(Date date) {

        currentCalendar = Calendar.getInstance();
        // Midnight today is the lower reference for the booking window.
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);

        // Milliseconds to seconds, to compare with the midnight reference below.
        long unixTimeDate = date.getTime() / 1000;
        long unixTimeCurrent = currentCalendar.getTimeInMillis() / 1000;
        // Both timestamps are in seconds, so the ahead day counts are multiplied by SECONDS_IN_DAY.
        // With aheadDays 2 the upper limit is unixTimeCurrent + 172800.
        long daysFuture = unixTimeCurrent + aheadDays * SECONDS_IN_DAY;
        // Accepts only dates from today plus aheadDaysUnavailable days up to today plus aheadDays
        // days; with 1 and 2, a date must lie between unixTimeCurrent + 86400 and unixTimeCurrent
        // + 172800.
        if (unixTimeDate < unixTimeCurrent + aheadDaysUnavailable * SECONDS_IN_DAY || unixTimeDate > daysFuture)
            return;
        // Everything BookingTimeList needs, so it does not have to reload the settings.
        Bundle arguments = new Bundle();
        arguments.putSerializable(DATE, date);
        arguments.putLong("parent_id", parentId);
        arguments.putInt(DAY_START_HOUR, dayStartHour);
        arguments.putInt(DAY_END_HOUR, dayEndHour);
        arguments.putBoolean(PHONE, isFieldPhone);
        arguments.putBoolean(BORN, isFieldBorn);
        arguments.putBoolean(TEXT, isFieldText);
        arguments.putInt("urgent_days", urgentDays);
        String title = null;

        // Synchronous lookup of the gadget row; title stays null if no row matches parentId.
        Cursor cursor =
                getActivity().getContentResolver().query(
                        AppProvider.contentUri("gadget"),
                        null,
                        "_id = ?",
                        new String[]{String.valueOf(parentId)},
                        null
                );

        if (cursor.moveToFirst()) {
            int colTitle = cursor.getColumnIndex("title");
            title = cursor.getString(colTitle);
        }
        cursor.close();
        arguments.putString("title", title);

        // Instantiated by class name with the arguments Bundle, which the framework keeps across
        // recreation.
        Fragment fragment = Fragment.instantiate(getActivity(),
                BookingTimeList.class.getCanonicalName(),
                arguments);

        // Added to the back stack under "booking", so Back returns to this calendar.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("booking")
                .commit();
    }

    @Override
    public void onRightButtonClick() {
        // No upper bound, so the user can page forward through any number of months.
        currentMonthIndex++;
        updateCalendar();
    }

    @Override
    public void onLeftButtonClick() {
        // At index zero the click does nothing, so months before the current one are never shown.
        if (currentMonthIndex != 0) {
            currentMonthIndex--;
            updateCalendar();
        }
    }

    /**
     * This rebuilds the calendar for the month currentMonthIndex months after today and marks each
     * loaded booking that falls inside it. Before the bookings have loaded it marks none.
     */
    private void updateCalendar() {
        // Rebuilt from now each time, so the offset is always counted from the current month.
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(currentCalendar);

        // Only the current month gets today's mark.
        if (currentMonthIndex == 0) {
            robotoCalendarView.markDayAsCurrentDay(currentCalendar.getTime());
        }
        // Calendar.MONTH counts from zero, so one is added for the formatter; April, index 3,
        // becomes 4.
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        int year = currentCalendar.get(Calendar.YEAR);
        try {
            Date dateBegin = formatter.parse("01 " + month + " " + year + " 00:00:00 GMT");
            long unixTimeBeginMonth = dateBegin.getTime() / 1000;
            int lastDay;
            // Picks the month's last day, for example 30 for month 4, to build the final second.
            if (month == 2) {
                if (year % 4 == 0) {
                    lastDay = 29;
                } else {
                    lastDay = 28;
                }
            } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                lastDay = 30;
            } else {
                lastDay = 31;
            }
            Date dateEnd = formatter.parse(lastDay + " " + month + " " + year + " 23:59:59 GMT");
            long unixTimeEndMonth = dateEnd.getTime() / 1000;
            for (Integer date : listDateBooking) {
                // Strict bounds, so a booking at exactly the month's first or last second is not
                // marked.
                if (unixTimeBeginMonth < date && date < unixTimeEndMonth) {
                    // Seconds back to milliseconds, widened with 1000L before multiplying.
                    robotoCalendarView.markDayWithStyle(RobotoCalendarView.GREEN_CIRCLE, new Date(date * 1000L));
                }
            }
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and no bookings are marked for that
            // month.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the key-value settings cursor; get only delegates to the parent lookup.
     */
    public static class BookingGetSettings extends DataStore.KeyValueSaveable.Result {
        public BookingGetSettings(Cursor cursor) {
            super(cursor);
        }

        @Override
        public DataStore.KeyValueSaveable get(String key) {
            return super.get(key);
        }
    }
}
