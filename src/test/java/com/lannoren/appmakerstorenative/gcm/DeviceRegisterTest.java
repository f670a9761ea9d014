/*
 * Checks push registration at start, notifications from push messages, and the position report,
 * through AppDriver and a fresh StubServer per test. Registration runs in the background after
 * start, so tests poll with waitFor before they assert. Prefs holds the registration id and the
 * app version it was made for; a restart registers again only when the installed version differs,
 * or when no id was stored.
 */
package com.lannoren.appmakerstorenative.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.BuildConfig;
import com.lannoren.appmakerstorenative.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration from the app's start, push messages, and the position report.
 */
@RunWith(AppTestRunner.class)
public class DeviceRegisterTest {

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
        // A fixed Android id, which the app sends to the server as udid.
        Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts only exact registration posts, so a restart that registers again raises the count.
     */
    private int registerCalls() {
        int n = 0;
        for (String request : server.requests()) {
            n += request.equals("POST /pm_api/c2dm_registration") ? 1 : 0;
        }
        return n;
    }

    /**
     * Calls the condition and settles the looper until it holds or 10 s pass; it never fails by
     * itself and leaves the failing to the next assertion.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            driver.waitForIdle();
        }
    }

    @Test
    public void theFirstStartRegistersOnceAndANewAppVersionRegistersAgain() throws Exception {
        driver.start();
        waitFor(() -> !server.registrations().isEmpty());
        SharedPreferences prefs = Prefs.get(driver.app);
        String id = prefs.getString("registration_id", "");
        JsonObject registered = server.registrations().get(id);
        assertNotNull(registered);
        assertEquals("sample-app", registered.get("viewuid").getAsString());
        assertEquals("device-1", registered.get("udid").getAsString());
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("appVersion", 0));

        driver.restart();
        // A restart with the same stored version does not register again.
        assertEquals(1, registerCalls());

        // Setting the installed versionCode to 53 makes the stored version stale, so the next
        // start registers again and stores 53, while the id stays the same.
        shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).versionCode = 53;
        driver.restart();
        waitFor(() -> Prefs.get(driver.app).getInt("appVersion", 0) == 53);
        assertEquals(2, registerCalls());
        assertEquals(id, Prefs.get(driver.app).getString("registration_id", ""));
    }

    @Test
    public void aRegistrationThePushServerMissedIsSentAgainAtTheNextStart() throws Exception {
        // With the server down, the first start cannot register and stores no id.
        server.stop();
        driver.start();
        assertEquals("", DeviceRegister.getRegistrationId(driver.app));

        // The new server goes into the field so that tearDown stops it; its counts start at zero,
        // so 1 is the retry at the next start.
        server = AppDriver.startServer();
        driver.restart();
        waitFor(() -> !server.registrations().isEmpty());
        assertEquals(1, registerCalls());
    }

    @Test
    public void withoutPlayServicesTheAppCarriesOnUnregistered() {
        // Removing the Play services package makes the availability check fail before any
        // registration.
        shadowOf(driver.app.getPackageManager()).removePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        driver.start();
        assertEquals(0, registerCalls());
        assertEquals("", DeviceRegister.getRegistrationId(driver.app));
        // Play services' own dialog offers to install it; behind it the app goes on
        assertNotNull(driver.dialog());
        driver.back();
        assertNotNull(driver.findById("list"));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() throws Exception {
        driver.start();
        driver.tap(driver.findByText("News"));
        driver.activity();
        // Delivers the push while the News screen is open.
        driver.push("City news", "The festival starts at 6 pm");

        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("City news", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The festival starts at 6 pm", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // tapping it opens the app's gadget list over the news, and back returns to them
        driver.tapNotificationAction("City news");
        assertTrue(driver.activity() instanceof MainActivity);
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("City guide", "News", "Shop")));
        driver.back();
        assertEquals("News", driver.activity().getTitle().toString());
    }

    @Test
    public void aPositionIsSentWithTheStoredRegistration() throws Exception {
        driver.start();
        waitFor(() -> !server.registrations().isEmpty());
        // Longitude comes first, then latitude: 19.94 comes back as longitude and 50.06 as
        // latitude.
        DeviceRegister.sendPosition(driver.app, 19.94, 50.06);
        // The position is stored on the device's registration record, so the test waits for a
        // latitude to appear there.
        waitFor(() -> server.registrations().values().iterator().next().has("latitude"));

        JsonObject device = server.registrations().values().iterator().next();
        assertEquals("50.06", device.get("latitude").getAsString());
        assertEquals("19.94", device.get("longitude").getAsString());
        assertTrue(server.requests().contains("POST /pm_api/positions_c2dm/"));
    }
}
