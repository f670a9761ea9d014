/*
 * Covers what the app does as it starts. Each test gets a fresh server and AppDriver in setUp and
 * edits the served app or status JSON before driver.start(), so the first download carries the
 * change. The tests then check the list adapter against the served gadgets, row counts in the
 * app's provider, views found by id or text, and intents started outside the app. Three helpers
 * support the checks: servedTitlesInPositionOrder gives the expected order, titles reads the
 * adapter's cursor rows, and rows counts a provider table. tearDown stops the server after each
 * test.
 */
package com.lannoren.appmakerstorenative;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of the app's start, each run as the app starts against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> servedTitlesInPositionOrder() {
        List<JsonElement> gadgets = new ArrayList<>();
        // Copies the JSON array into a list so it can be sorted without reordering the served
        // document.
        for (JsonElement g : server.app().getAsJsonArray("gadgets")) {
            gadgets.add(g);
        }
        // Sorts ascending by "position". Served positions 3, 1, 2 give the titles of positions 1,
        // 2, 3, and equal positions keep the served order because List.sort is stable.
        gadgets.sort((a, b) -> a.getAsJsonObject().get("position").getAsInt() - b.getAsJsonObject().get("position").getAsInt());
        List<String> titles = new ArrayList<>();
        for (JsonElement g : gadgets) {
            titles.add(g.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter items that are not cursors are skipped, so only the title column of cursor
            // rows is compared.
            if (item instanceof Cursor) {
                Cursor c = (Cursor) item;
                titles.add(c.getString(c.getColumnIndex("title")));
            }
        }
        return titles;
    }

    private int rows(String table) {
        // Counts every row of the table through AppProvider and closes the cursor before
        // returning.
        Cursor c = driver.app.getContentResolver().query(AppProvider.contentUri(table), null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void startStoresTheContentAndShowsTheGadgetsInPositionOrder() {
        server.app().addProperty("background_color", "2e7d32");
        driver.start();

        ListView list = (ListView) driver.findById("list");
        assertEquals(servedTitlesInPositionOrder(), titles(list.getAdapter()));
        assertTrue(driver.visibleTexts().contains(servedTitlesInPositionOrder().get(0)));
        assertEquals(1, rows("app_content"));
        assertEquals(server.app().getAsJsonArray("gadgets").size(), rows("gadget"));
        assertEquals(server.app().getAsJsonArray("banners").size(), rows("banner_images"));
        // These tables only have to be non-empty, since their exact sizes do not follow directly
        // from a top-level array of the served document.
        for (String table : new String[]{"sub_gadget", "key_value_saveable", "news_gadget_item", "form_editor_conditional_logic"}) {
            assertTrue(table, rows(table) > 0);
        }
        // the dark theme that the background colour calls for, and the background image on the root
        assertEquals(R.style.AppTheme_TranslucentActionBar, AppContentSettings.getInstance().getCurrentTheme());
        assertEquals(0xff2e7d32, AppContentSettings.getInstance().getBackgroundColor());
        assertTrue(driver.findById("background").getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void theme3ShowsTheHorizontalListUnderTheLogoAndPhoto() {
        server.app().addProperty("mobile_theme", "theme3");
        // a gadget of a kind the app bundles no icon for, also in City guide's sub-gadget strip
        server.app().getAsJsonArray("gadgets").get(3).getAsJsonObject().addProperty("key", "calculator");
        driver.start();

        HListView list = (HListView) driver.findById("list");
        assertEquals(servedTitlesInPositionOrder(), titles(list.getAdapter()));
        assertNotNull(driver.findById("horizont_layout"));
        assertNotNull(driver.findById("logo"));
        assertNotNull(driver.findById("photo"));
        driver.tap(driver.findByText("City guide"));
        // Tapping the City guide entry must bring up a screen that shows "Websites".
        assertTrue(driver.visibleTexts().contains("Websites"));
    }

    @Test
    public void aProtectedAppOpensTheLoginWithSignUpOnlyWhenRegistrationIsOpen() {
        // Protection is on and registration closed, so the login screen must appear without a
        // sign-up button.
        server.status().addProperty("protection", true);
        server.status().addProperty("can_register", false);
        driver.start();
        assertNotNull(driver.findById("buttonLogin"));
        assertNull(driver.findById("list"));
        assertNull(driver.findById("button_signup"));

        server.status().addProperty("can_register", true);
        // The first restart downloads the new status, but the screen is still built from the
        // status stored before. Only the second restart shows sign-up.
        driver.restart();
        // the status stored at the last start decides
        driver.restart();
        assertNotNull(driver.findById("button_signup"));
    }

    @Test
    public void aBlockedAppShowsTheLockScreenUntilTheContentIsServedAgain() {
        server.failContent(403, "app_blocked", "The plan has expired");
        driver.start();
        assertNotNull(driver.findById("app_locked"));

        driver.restart();
        // The lock screen persists across a restart while the content request keeps failing.
        assertNotNull(driver.findById("app_locked"));
        assertNull(driver.findById("list"));

        // Clearing the failure lets the next restart replace the lock screen with the served list.
        server.failContent(0, null, null);
        driver.restart();
        assertNull(driver.findById("app_locked"));
        assertEquals(servedTitlesInPositionOrder(), titles(((ListView) driver.findById("list")).getAdapter()));
    }

    @Test
    public void withoutNetworkTheStoredListShowsAndAFailedDownloadShowsTheServersMessage() {
        driver.start();
        // With the network off, the restart must show the list stored by the first start.
        driver.setNetwork(false);
        driver.restart();
        assertEquals(servedTitlesInPositionOrder(), titles(((ListView) driver.findById("list")).getAdapter()));

        driver.setNetwork(true);
        // A 500 carrying a message must show that message, while the stored list stays on screen.
        server.failContent(500, "server_error", "Down for maintenance");
        driver.restart();
        assertTrue(driver.visibleTexts().contains("Down for maintenance"));
        assertNotNull(driver.findById("list"));
    }

    @Test
    public void theFreeBannerRotatesAndATapOpensTheBannersUrl() throws Exception {
        driver.start();
        driver.tap(driver.findById("free_banner"));
        // Takes the intents started outside the app since the last take, so each check sees only
        // its own tap.
        List<Intent> opened = driver.takeOutsideIntents();
        String first = server.app().getAsJsonArray("banners").get(0).getAsJsonObject().get("url").getAsString();
        assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
        assertEquals(first, opened.get(0).getDataString());

        // After 2.5 s and an idle wait, a tap opens the second banner's url, which shows the
        // banner has moved on.
        Thread.sleep(2500);
        driver.waitForIdle();
        driver.tap(driver.findById("free_banner"));
        String second = server.app().getAsJsonArray("banners").get(1).getAsJsonObject().get("url").getAsString();
        assertEquals(second, driver.takeOutsideIntents().get(0).getDataString());
    }

    @Test
    public void shareHandsTheAppsStoreLinkToTheChosenApp() {
        driver.start();
        driver.tap(driver.findById("default_activity_button"));
        Intent shared = driver.takeOutsideIntents().get(0);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text must match exactly, including the application id appended to the store
        // link.
        assertEquals("Check out this cool app! https://play.google.com/store/apps/details?id="
                + BuildConfig.APPLICATION_ID, shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
