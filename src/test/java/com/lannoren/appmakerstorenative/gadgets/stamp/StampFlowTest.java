/*
 * Drives the app's stamp-card screens end to end with AppDriver against a StubServer that is
 * started fresh for each test. Each test checks both what the screens show and what the server
 * recorded, that is, its requests and its stamps per owner key and item. Most tests start the app,
 * open the coffee card from the gadget list and send codes through the stamp dialog; the location
 * tests move the device instead. Tests that edit the server's item data through coffeeItem must do
 * so before openCoffeeCard starts the app. awaitText and the inline loops poll the driver, with a
 * time limit, until a text or view appears.
 */
package com.lannoren.appmakerstorenative.gadgets.stamp;

import android.content.ContentValues;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stamp card jobs from the app's start, against the stand-in server's cards. */
@RunWith(AppTestRunner.class)
public class StampFlowTest {

    /**
     * Owner key under which the server files stamps when no user is signed in; the protected-app
     * test checks that a signed-in stamp goes to a user key instead and none to this one.
     */
    private static final String DEVICE = "device:5a3c0e1f2b4d6789";
    // the sample's location card is at 52.5200, 13.4050 with a radius of 100 m
    private static final double FOUNTAIN_LATITUDE = 52.5200;

    private StubServer server;
    private AppDriver driver;

    @Before
    public void setUp() {
        // A new server per test means recorded requests and stamps start empty; tearDown stops it.
        server = AppDriver.startServer();
        driver = new AppDriver();
        // The sign-in token is set statically, so it is cleared here; otherwise a token left by an
        // earlier test could file stamps under a user rather than DEVICE.
        DataStore.LoginUser.setToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCardShowsItsStampsBelowTheTitleWithTheDescriptionAndButton() {
        openCoffeeCard();
        GridView grid = (GridView) driver.findById("gridView");
        // the title's row, six stamps, the footer's row
        assertEquals(2 + 6 + 2, grid.getAdapter().getCount());
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Coffee card", "Every 6th coffee is free.", "Add stamp")));
        // The item list of gadget 13 is fetched with the session id as a query parameter.
        assertTrue(server.requests().contains("GET /native/api/v2/apps/sample-app/gadgets/13/stamp/items.json?session_id=5a3c0e1f2b4d6789"));
    }

    @Test
    public void aStampByCodeRefusesAnEmptyAndAWrongCodeThenIsAdded() {
        openCoffeeCard();
        driver.tap(driver.findByText("Add stamp"));
        // An empty code is refused on the device itself, so no create request reaches the server.
        send("");
        awaitText("Code or coordinates are not present");
        assertFalse(server.requests().toString().contains("create.json"));
        // Bound connections are counted after the empty send and before the two sends that reach
        // the server, so the equality at the end shows those two sends leave nothing bound.
        int bound = shadowOf(driver.app).getBoundServiceConnections().size();
        send("9999");
        awaitText("Code is not correct");
        send("1234");
        awaitText("Stamp was added successfully");
        // Of the wrong and the right code, only the right one left a stamp on the server.
        assertEquals(1, server.stamps(DEVICE, 1301).size());
        // each send's connection to the request service is let go once its answer is in
        assertEquals(bound, shadowOf(driver.app).getBoundServiceConnections().size());
        // the countdown hides the button until the interval has passed
        assertTrue(driver.findById("timer").isShown());
        assertNull(driver.findById("button"));
    }

    @Test
    public void aStampSentJustBeforeTheScreenTurnsIsAddedWithoutACrash() {
        openCoffeeCard();
        driver.tap(driver.findByText("Add stamp"));
        driver.type("editText", "1234");
        driver.findById("button_send").performClick();
        // The activity is recreated while the send is still in flight, so the answer arrives after
        // the rotation; the stamp must still be recorded, and nothing may crash.
        driver.controller.recreate();
        driver.waitForIdle();
        assertEquals(1, server.stamps(DEVICE, 1301).size());
    }

    @Test
    public void aFullCardIsClearedByCodeAfterShowingTheIssuedMessage() {
        // Shrinks the server's item to a two-stamp card with no waiting interval before the app
        // starts, so two sends in a row fill it.
        JsonObject coffee = coffeeItem();
        coffee.addProperty("quantity", 2);
        coffee.addProperty("interval_minutes", 0);
        openCoffeeCard();
        for (int i = 0; i < 2; i++) {
            driver.tap(driver.findByText("Add stamp"));
            send("1234");
        }
        // A full card shows the item's issued message and a Clear stamps button instead of Add
        // stamp.
        awaitText("Enjoy your free coffee!");
        driver.tap(driver.findByText("Clear stamps"));
        send("1234");
        // After clearing, Add stamp returns, and the server marks its second stamp record as
        // cleared.
        awaitText("Add stamp");
        assertTrue(server.stamps(DEVICE, 1301).get(1).getAsJsonObject().get("is_cleared").getAsBoolean());
    }

    @Test
    public void aProtectedAppStampsTheSignedInUsersCard() {
        // With protection on, the app asks for a login first, and the stamp goes to the signed-in
        // user's card under user:1.
        server.status().addProperty("protection", true);
        driver.start();
        driver.type("editTextLogin", "anna");
        driver.type("editTextPassword", "secret1");
        driver.tap(driver.findById("buttonLogin"));
        driver.tap(driver.findByText("Loyalty card"));
        driver.tap(driver.findByText("Add stamp"));
        send("1234");
        awaitText("Stamp was added successfully");
        assertEquals(1, server.stamps("user:1", 1301).size());
        assertEquals(0, server.stamps(DEVICE, 1301).size());
    }

    @Test
    public void theButtonComesBackWhenTheIntervalSinceTheLastStampHasPassed() {
        openCoffeeCard();
        driver.tap(driver.findByText("Add stamp"));
        send("1234");
        awaitText("Stamp was added successfully");
        // the last stamp was 57 s ago: 3 s of the minute are left
        ContentValues values = new ContentValues();
        values.put("updated_at", System.currentTimeMillis() / 1000 - 57);
        // The backdated time is written through the app's own content provider, the store the
        // card's countdown reads from.
        driver.app.getContentResolver().update(AppProvider.contentUri("stamp_history_items"), values, null, null);
        driver.waitForIdle();
        // Right after the change, 3 s of the interval are still left, so the countdown runs and
        // the button is absent.
        assertNull(driver.findById("button"));
        // the looper's clock moves on while the driver waits
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s of real time until the countdown ends and the button is added
        // again.
        while (driver.findById("button") == null && System.currentTimeMillis() < end) {
            driver.waitForIdle();
        }
        assertTrue(driver.findById("button").isShown());
        assertNull(driver.findById("timer"));
    }

    @Test
    public void theHistoryOfOneGadgetKeepsItsRowsAfterAPause() {
        openCoffeeCard();
        driver.tap(driver.findByText("Add stamp"));
        send("1234");
        // Opens the history from the card's menu; a pause and resume must not empty its list.
        driver.menu("stamp_history");
        driver.controller.pause().resume();
        driver.waitForIdle();
        // After the resume the row still shows the single stamp against the card's six.
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("1/0", "1 / 6")));
        // only this gadget's cards, so without the gadget's name
        assertFalse(driver.visibleTexts().contains("City walk"));
    }

    @Test
    public void aFixInsideTheRadiusPostsOneStampAndOpensItsCard() {
        driver.start();
        // A fix at the card's centre is inside its 100 m radius, so the app posts the stamp on its
        // own and opens the City walk card.
        driver.moveTo(FOUNTAIN_LATITUDE, 13.4050);
        awaitText("Added stamp");
        // Exactly one create request is allowed: the single fix must not post twice.
        assertEquals(1, countRequests("gadgets/16/stamp/create.json"));
        assertEquals(1, server.stamps(DEVICE, 1601).size());
        assertEquals("City walk", driver.activity().getTitle());
        // this gadget's setting shows the history of every stamp gadget, with their names
        driver.menu("stamp_history");
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("City walk", "1 / 12")));
    }

    @Test
    public void onlyAFixWithinTheRadiusEarnsAStamp() {
        driver.start();
        // 0.0013 degrees of latitude are about 145 m, 0.0008 about 89 m
        driver.moveTo(FOUNTAIN_LATITUDE + 0.0013, 13.4050);
        assertEquals(0, countRequests("stamp/create.json"));
        // The count still includes the first fix, so a total of 1 afterwards means the fix at
        // about 145 m posted nothing and the one at about 89 m, inside the 100 m radius, posted
        // once.
        driver.restart();
        driver.moveTo(FOUNTAIN_LATITUDE + 0.0008, 13.4050);
        assertEquals(1, countRequests("stamp/create.json"));
    }

    @Test
    public void theCardFallsBackToTheOriginalImagesWithoutDeviceSizes() {
        // Removes every android size from both images of the server's item before the app starts,
        // so the card can only load the plain image urls.
        for (String photo : new String[]{"photo", "last_photo"}) {
            for (String size : new String[]{"320", "480", "800", "1280", "1920", "2560"}) {
                coffeeItem().getAsJsonObject(photo).remove("android_" + size);
            }
        }
        openCoffeeCard();
        // The full request list is the failure message, which shows what was fetched instead.
        assertTrue(server.requests().toString(), server.requests().contains("GET /images/stamp.png"));
        assertTrue(server.requests().contains("GET /images/stamp-last.png"));
    }

    private JsonObject coffeeItem() {
        // The coffee card is the first item of the gadget at index 12 in the server's app JSON;
        // tests change the card through the object returned here.
        return server.app().getAsJsonArray("gadgets").get(12).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    private void openCoffeeCard() {
        driver.start();
        driver.tap(driver.findByText("Loyalty card"));
        // Called so that the card's activity is up before the caller looks for its views; the
        // returned activity is not used.
        driver.activity();
    }

    private void send(String code) {
        driver.type("editText", code);
        // Only types and taps; each caller waits for the answer itself, or sends again.
        driver.tap(driver.findById("button_send"));
    }

    /**
     * Counts every request that contains part as a substring, duplicates included, which the
     * exactly-one checks need and a plain contains on the list cannot give.
     */
    private int countRequests(String part) {
        int n = 0;
        for (String request : server.requests()) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The text may also be on the activity behind a dialog (a snackbar). */
    private void awaitText(String text) {
        // Polls for up to 20 s of wall time, checking the driver's visible texts and then the
        // activity's own view tree, and fails with the texts that were visible.
        long end = System.currentTimeMillis() + 20000;
        while (!driver.visibleTexts().contains(text) && !shownBehind(driver.activity().getWindow().getDecorView(), text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" not shown: " + driver.visibleTexts());
            }
            driver.waitForIdle();
        }
    }

    /**
     * Searches the view tree depth first for a shown TextView whose whole text equals text;
     * isShown is false when the view or any ancestor is hidden.
     */
    private static boolean shownBehind(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shownBehind(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
