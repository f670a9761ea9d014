/*
 * Checks what the content download writes to the app's tables, observed through a full app start
 * against the server. Each test edits the served JSON first, starts the driver, then reads rows
 * back through AppProvider with the query, rows and stored helpers. The tests compare those rows
 * with the served values: repeat downloads, string and decimal fields, image sizes, and the
 * key-value settings tree.
 */
package com.lannoren.appmakerstorenative.data.network.util;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the content download writes, through the app's start.
 */
@RunWith(AppTestRunner.class)
public class ContentSaveableSaverTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own server and driver from these
     * initialisers.
     */
    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    private Cursor query(String table, String selection, String... args) {
        return driver.app.getContentResolver().query(AppProvider.contentUri(table), null, selection, args, null);
    }

    private int rows(String table) {
        Cursor c = query(table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aSecondDownloadReplacesTheRowsInsteadOfAddingToThem() {
        driver.start();
        // Every listed table must have rows after the first start, so the comparison after the
        // restart is not between two zeros.
        String[] tables = {"gadget", "sub_gadget", "key_value_saveable", "tags", "contacts_and_socials", "news_gadget_item", "banner_images", "form_editor_conditional_logic"};
        int[] first = new int[tables.length];
        for (int i = 0; i < tables.length; i++) {
            first[i] = rows(tables[i]);
            assertTrue(tables[i], first[i] > 0);
        }
        // The restart downloads again. Equal counts show the rows were replaced rather than
        // appended.
        driver.restart();
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], first[i], rows(tables[i]));
        }
        // After the second download, every gadget row must have is_finished set to 1.
        Cursor unfinished = query("gadget", "is_finished != 1");
        assertEquals(0, unfinished.getCount());
        unfinished.close();
    }

    private JsonObject served(String gadgetKey, int item) {
        for (com.google.gson.JsonElement g : server.app().getAsJsonArray("gadgets")) {
            if (gadgetKey.equals(g.getAsJsonObject().get("key").getAsString())) {
                // A negative item returns the gadget itself, and otherwise its item at that index.
                // The method returns null when no gadget has the key.
                return item < 0 ? g.getAsJsonObject() : g.getAsJsonObject().getAsJsonArray("items").get(item).getAsJsonObject();
            }
        }
        return null;
    }

    private String stored(String table, String id, String column) {
        Cursor c = query(table, "_id = ?", id);
        // Reads the first row with that _id as a string. A missing row makes the read throw.
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }

    @Test
    public void phoneNumbersFractionsAndImageSizesAreStoredAsServed() {
        served("qr_code", 3).addProperty("phone", "0221234567");
        served("qr_code", 4).addProperty("sms_phone", "+48221234568");
        served("booking", -1).getAsJsonObject("settings").addProperty("deposit", 12.5);
        driver.start();

        assertEquals("0221234567", stored("qr_code_item", "804", "phone"));
        assertEquals("+48221234568", stored("qr_code_item", "805", "sms_phone"));
        Cursor c = query("key_value_saveable", "key = ?", "deposit");
        c.moveToFirst();
        // The decimal deposit must be stored exactly in value_real, hence the delta of 0.
        assertEquals(12.5, c.getDouble(c.getColumnIndex("value_real")), 0);
        c.close();
        JsonObject place = served("poi", 0);
        // Each size of the served logo must land in the matching photo1_ column, and each size of
        // qr_image in photo2_.
        for (String size : new String[]{"large", "small", "original"}) {
            assertEquals(place.getAsJsonObject("logo").get(size).getAsString(), stored("poi_item", "901", "photo1_" + size));
            assertEquals(place.getAsJsonObject("qr_image").get(size).getAsString(), stored("poi_item", "901", "photo2_" + size));
        }
    }

    @Test
    public void settingsComeBackAsTheirTree() {
        driver.start();
        JsonObject takeAway = null;
        for (com.google.gson.JsonElement g : server.app().getAsJsonArray("gadgets")) {
            if ("take_away".equals(g.getAsJsonObject().get("key").getAsString())) {
                takeAway = g.getAsJsonObject();
            }
        }
        JsonObject settings = takeAway.getAsJsonObject("settings");
        // Selects the take_away gadget's settings rows by its served id.
        Cursor c = query("key_value_saveable", "gadget_id = ?", takeAway.get("id").getAsString());
        // Result reads the rows before the cursor is closed. It must rebuild nested objects such
        // as currency, reached through getAsChildrenObject, and return null for a key that was
        // never served.
        DataStore.KeyValueSaveable.Result result = new DataStore.KeyValueSaveable.Result(c);
        c.close();

        assertEquals(settings.get("sorting_type").getAsString(), result.get("sorting_type").getAsString());
        assertEquals(settings.get("privacy_policy").getAsBoolean(), result.get("privacy_policy").getAsBoolean());
        assertEquals(settings.getAsJsonObject("currency").get("code").getAsString(),
                result.get("currency").getAsChildrenObject().get("code").getAsString());
        assertNull(result.get("no_such_key"));
    }
}
