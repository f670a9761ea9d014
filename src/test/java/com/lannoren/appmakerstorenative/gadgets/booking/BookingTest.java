/*
 * Tests the booking gadget end to end. setUp puts one booking into the served booking gadget
 * before the app starts. The tests open the gadget, move the calendar by tapping its arrows, pick
 * a day cell and a slot, and fill the booking form. They check cell styles, slot lists, dialogs,
 * toasts and the bookings the server stored. dayCell and pickSlotOfBookedDay tie the calendar's
 * month header to the booked day, so every test finds that day in whatever month it falls.
 */
package com.lannoren.appmakerstorenative.gadgets.booking;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The booking gadget from the app's start, with one booking two days from now, 10:00 to 11:00.
 */
@RunWith(AppTestRunner.class)
public class BookingTest {

    private StubServer server;
    private AppDriver driver;
    /**
     * JUnit builds a new test object for each test method, so setUp shifts this calendar by two
     * days only once per test.
     */
    private final Calendar booked = Calendar.getInstance();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
        booked.add(Calendar.DAY_OF_MONTH, 2);
        booked.set(Calendar.HOUR_OF_DAY, 10);
        booked.set(Calendar.MINUTE, 0);
        // Milliseconds stay as getInstance left them, but dividing by 1000 below drops them.
        booked.set(Calendar.SECOND, 0);
        JsonObject item = new JsonObject();
        item.addProperty("id", 1199);
        item.addProperty("name", "Haircut");
        // Times are sent in epoch seconds; end_at is 3600 s later, so the booking runs 10:00 to
        // 11:00.
        item.addProperty("start_at", booked.getTimeInMillis() / 1000);
        item.addProperty("end_at", booked.getTimeInMillis() / 1000 + 3600);
        JsonArray items = new JsonArray();
        items.add(item);
        // The items go into the served app before openBooking starts the app.
        bookingGadget().add("items", items);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject bookingGadget() {
        for (JsonElement g : server.app().getAsJsonArray("gadgets")) {
            if ("booking".equals(g.getAsJsonObject().get("key").getAsString())) {
                return g.getAsJsonObject();
            }
        }
        // The tests need the served app to have a booking gadget, and this throws when it does
        // not.
        throw new IllegalStateException("no booking gadget");
    }

    private void openBooking() {
        driver.start();
        driver.tap(driver.findByText("Booking"));
    }

    /** Moves the calendar to the month of that day and finds its cell. */
    private TextView dayCell(Calendar day) {
        // The header is formatted with the English locale as month name and year. The forward
        // arrow is tapped until the month header matches the given day. Then the first view whose
        // text is that day number is returned.
        while (driver.findByText(new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(day.getTime())) == null) {
            driver.tap(driver.findByText(">"));
        }
        return (TextView) driver.findByText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    private void pickSlotOfBookedDay(String slot) {
        driver.tap(dayCell(booked));
        driver.tap(driver.findByText(slot));
    }

    @Test
    public void theCalendarMarksTodayAndTheBookedDaysAndDoesNotGoBeforeThisMonth() {
        openBooking();
        Calendar today = Calendar.getInstance();
        View todayCell = driver.findByText(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
        // Today's cell is drawn in bold.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) todayCell).getTypeface());
        String thisMonth = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(today.getTime());
        driver.tap(driver.findByText("<"));
        // Tapping back on the current month keeps the header on this month.
        assertNotNull(driver.findByText(thisMonth));

        // The booked day's cell has a background, while a free day's cell has none.
        assertNotNull(dayCell(booked).getBackground());
        Calendar free = (Calendar) booked.clone();
        // A neighbour day that stays in the same month: the 25th gives the 24th and the 3rd gives
        // the 4th; the month is set again as a guard.
        free.add(Calendar.DAY_OF_MONTH, free.get(Calendar.DAY_OF_MONTH) > 20 ? -1 : 1);
        free.set(Calendar.MONTH, booked.get(Calendar.MONTH));
        assertNull(((TextView) driver.findByText(String.valueOf(free.get(Calendar.DAY_OF_MONTH)))).getBackground());
    }

    @Test
    public void theNextMonthShowsAlsoBeforeTheBookingsHaveLoaded() {
        openBooking();
        FragmentActivity activity = (FragmentActivity) driver.activity();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A new fragment with the same arguments, so it starts loading its bookings afresh.
        BookingMainFragment fresh = (BookingMainFragment) Fragment.instantiate(activity, BookingMainFragment.class.getName(), shown.getArguments());
        // a new calendar screen whose bookings are still loading when the arrow is tapped
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fresh).commitNow();
        // The handler is called directly right after the commit, before the bookings can have
        // loaded.
        fresh.onRightButtonClick();
        driver.waitForIdle();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertNotNull(driver.findByText(new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(next.getTime())));
    }

    @Test
    public void onlyDaysInsideTheWindowOpenTheirFreeSlots() {
        openBooking();
        // ahead_days_unavailable is 1: today is outside the window at any time of day
        driver.tap(driver.findByText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        // Tapping today leaves the calendar showing, with no slot list.
        assertNotNull(driver.findById("calendar"));

        driver.tap(dayCell(booked));
        List<String> slots = driver.visibleTexts();
        assertTrue(slots.contains("09:00 - 10:00"));
        // The booked hour is left out of the free slots, and the served hours end with the 17:00
        // slot.
        assertFalse(slots.contains("10:00 - 11:00"));
        assertTrue(slots.contains("17:00 - 18:00"));
        assertFalse(slots.contains("18:00 - 19:00"));
    }

    @Test
    public void aFreeSlotIsBookedWithTheFormAndATakenOneIsRefused() {
        openBooking();
        pickSlotOfBookedDay("11:00 - 12:00");
        driver.tap(driver.findByText("Send"));
        // Sending with every field empty is refused with the error dialog.
        assertTrue(driver.visibleTexts().contains("Please fix the errors and try again"));
        driver.tap(driver.findByText("OK"));

        driver.type("edit_text_name", "Łucja Żółć");
        driver.type("edit_text_email", "lucja@example.com");
        driver.type("edit_text_phone", "+48 600 100 200");
        driver.type("edit_text_text", "Zaproszenie");
        driver.tap(driver.findByText("Send"));
        assertTrue(driver.visibleTexts().contains("Your request has been sent"));
        JsonObject sent = server.bookings().values().iterator().next();
        assertEquals("Łucja Żółć", sent.getAsJsonObject("widget_booking_data").get("client_name").getAsString());
        // The hour stored on the server is the start of the slot that was picked.
        assertEquals(11, sent.get("hour").getAsInt());
        driver.tap(driver.findByText("OK"));

        pickSlotOfBookedDay("11:00 - 12:00");
        driver.type("edit_text_name", "Ann");
        driver.type("edit_text_email", "ann@example.com");
        driver.type("edit_text_phone", "1");
        driver.type("edit_text_text", "x");
        driver.tap(driver.findByText("Send"));
        // The same slot, now taken, is refused with a toast, and the server still holds only the
        // first booking.
        assertEquals("This interval is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.bookings().size());
    }

    @Test
    public void theBannerOpensOnEveryVisitAndOnTheListAndItsButtonDials() throws Exception {
        JsonObject settings = bookingGadget().getAsJsonObject("settings");
        // Turning the banner on for the main screen before start makes its panel visible there.
        settings.addProperty("banner_is_on_main", true);
        driver.start();
        assertTrue(((SlidingUpPanelLayout) driver.findById("sliding_layout")).isPaneVisible());
        // Two visits check that the banner opens on every visit, not only the first.
        for (int visit = 0; visit < 2; visit++) {
            driver.tap(driver.findByText("Booking"));
            // the panel opens a second after its image has loaded
            Thread.sleep(1200);
            driver.waitForIdle();
            // hidden when the screen is made, shown when the banner opens
            assertTrue(((SlidingUpPanelLayout) driver.findById("sliding_layout")).isPaneVisible());
            driver.back();
        }
        driver.tap(driver.findByText("Booking"));
        // The button label and the tel: URL are both built from banner_phone, and the URL gets a +
        // in front of the number.
        driver.tap(driver.findByText("Phone " + settings.get("banner_phone").getAsString()));
        Intent dial = driver.takeOutsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+" + settings.get("banner_phone").getAsString(), dial.getDataString());
    }
}
