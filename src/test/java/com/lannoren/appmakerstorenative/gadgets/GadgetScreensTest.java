/*
 * Tests the gadget screens end to end on the served sample app through AppDriver. Some tests first
 * edit the served app's JSON with serveItems. They then start the app, tap views found by their
 * text, and check what they see. They read the fragment in R.id.container, the activity title,
 * Robolectric's WebView shadow, or the intents sent outside the app. The last check is on
 * GadgetLoader's key-to-fragment mapping.
 */
package com.lannoren.appmakerstorenative.gadgets;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.gadgets.goods.GoodsMainFragment;
import com.lannoren.appmakerstorenative.gadgets.links.LinksContentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The gadget screens from the app's start, on the stand-in server's sample app. */
@RunWith(AppTestRunner.class)
public class GadgetScreensTest {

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

    private void tap(String... texts) {
        // Each text is found and tapped in turn, so a call like tap("Links", "Weather") walks down
        // one level per text.
        for (String text : texts) {
            driver.tap(driver.findByText(text));
        }
    }

    private String outsideUrl() {
        // Reads the data URL of the latest intent sent outside the app; the list being empty
        // throws IndexOutOfBoundsException.
        List<Intent> outside = driver.takeOutsideIntents();
        return outside.get(outside.size() - 1).getDataString();
    }

    private Fragment shown() {
        return ((FragmentActivity) driver.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The gadget of that key gets these items (JSON) in the served app. */
    private void serveItems(String key, String items) {
        // Every gadget with that key gets the items. The tests call this before driver.start(), so
        // the app loads the changed JSON.
        for (JsonElement gadget : server.app().getAsJsonArray("gadgets")) {
            if (gadget.getAsJsonObject().get("key").getAsString().equals(key)) {
                gadget.getAsJsonObject().add("items", com.google.gson.JsonParser.parseString(items));
            }
        }
    }

    @Test
    public void aGadgetOpensTitledAlsoAfterRotationAndItsStripOpensTheSubGadgets() {
        driver.start();
        tap("City guide");
        assertEquals("City guide", driver.activity().getTitle().toString());
        // The strip is the first child of the subgadgets view.
        ViewGroup strip = (ViewGroup) ((ViewGroup) driver.activity().findViewById(R.id.subgadgets)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        collectTexts(strip, titles);
        // collectTexts gathers the labels depth first, so the order is the strip's order.
        assertEquals("[Websites, Links]", titles.toString());
        // a change of the sub gadgets shows new rows and lets the old ones go
        Cursor rows = ((CursorAdapter) ((HListView) strip.findViewById(android.R.id.list)).getAdapter()).getCursor();
        driver.app.getContentResolver().notifyChange(AppProvider.contentUri("subgadget_with_gadget"), null);
        driver.waitForIdle();
        // After the notification the adapter must have closed its old cursor.
        assertTrue(rows.isClosed());
        // Recreating the activity must keep the gadget's title.
        driver.controller.recreate();
        driver.waitForIdle();
        assertEquals("City guide", driver.activity().getTitle().toString());
        // The first icon in the strip is Websites. Once Websites is open, the subgadgets view
        // holds no list.
        driver.tap(driver.activity().findViewById(R.id.subgadgets).findViewById(android.R.id.icon));
        assertEquals("Websites", driver.activity().getTitle().toString());
        assertEquals(null, driver.activity().findViewById(R.id.subgadgets).findViewById(android.R.id.list));
    }

    private static void collectTexts(View v, List<String> out) {
        // Only TextViews add their text; other leaf views are skipped, and groups are walked in
        // child order.
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void gotowebOpensTheTappedUrlAndSearchFiltersByTitle() {
        driver.start();
        tap("Websites");
        driver.tap(driver.findById("search_button"));
        driver.type("search_src_text", "trans");
        ListView list = (ListView) shown().getView().findViewById(android.R.id.list);
        // Filtering by trans leaves a single row.
        assertEquals(1, list.getCount());
        tap("Public transport");
        assertEquals("https://backend.example/web/transport", outsideUrl());
    }

    @Test
    public void linksOpenThePageInsideAndOutside() {
        driver.start();
        tap("Links", "Weather");
        WebView page = (WebView) driver.activity().findViewById(R.id.webView);
        // Robolectric's WebView shadow records the URL the page loaded.
        assertEquals("https://backend.example/web/weather", shadowOf(page).getLastLoadedUrl());
        tap("Go to site");
        assertEquals("https://backend.example/web/weather", outsideUrl());
    }

    @Test
    public void linksWithoutNetworkShowNothing() {
        driver.start();
        driver.setNetwork(false);
        tap("Links", "Weather", "Go to site");
        // Offline, the page loads nothing, and Go to site sends no intent out of the app.
        assertEquals(null, shadowOf((WebView) driver.activity().findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(driver.takeOutsideIntents().isEmpty());
    }

    @Test
    public void aListOfOneRowOpensThatRowAndAnEmptyListStaysEmpty() {
        serveItems("links", "[{\"id\":501,\"updated_at\":1,\"title\":\"Timetables\",\"url\":\"https://backend.example/web/timetables\"}]");
        serveItems("goods", "[]");
        driver.start();
        tap("Links");
        // A list with one row opens that row's content fragment directly.
        assertTrue(shown() instanceof LinksContentFragment);
        driver.back();
        tap("Shop");
        assertTrue(shown() instanceof GoodsMainFragment);
        // An empty list stays on the list fragment with zero rows.
        assertEquals(0, ((ListView) shown().getView().findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void goodsShowTheItemAndGoToTheSite() {
        driver.start();
        tap("Shop", "Guide book");
        assertTrue(driver.visibleTexts().toString().contains("Guide book, 200 pages, with maps."));
        tap("Go to site");
        assertEquals("https://backend.example/shop/guide-book", outsideUrl());
    }

    @Test
    public void unknownKeysHaveNoScreen() {
        for (String key : new String[]{"information", "news", "goods", "gotoweb", "links", "booking"}) {
            // Each of these six keys maps to a name ending in MainFragment.
            assertTrue(GadgetLoader.getFragmentNameByKey(key).endsWith("MainFragment"));
        }
        try {
            // A key outside that list throws Fragment.InstantiationException.
            GadgetLoader.getFragmentNameByKey("twitter");
            fail();
        } catch (Fragment.InstantiationException expected) {
        }
    }
}
