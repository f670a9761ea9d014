/*
 * Opens QR codes from the app's start and checks each kind of item. A link opens as an intent and
 * can be shared, mail and call items open their URIs, an SMS item sends to its number with a body,
 * and a text item only shows its text. The last test edits and then deletes an item through the
 * content provider. It checks that a number with plus and spaces is kept and that a rebuilt screen
 * drops the action of a removed item.
 */
package com.lannoren.appmakerstorenative.gadgets.qrcode;

import android.content.ContentValues;
import android.content.Intent;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.data.AppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The QR code gadget from the app's start, on the stand-in server's sample app. */
@RunWith(AppTestRunner.class)
public class QrcodeTest {

    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        driver.start();
        driver.tap(driver.findByText("QR codes"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the texts in turn and gives the last intent handed to another app. */
    private Intent tap(String... texts) {
        for (String text : texts) {
            driver.tap(driver.findByText(text));
        }
        List<Intent> outside = driver.takeOutsideIntents();
        // Gives null when the taps sent nothing outside, which the text-only item relies on.
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    @Test
    public void aCodeOpensItsLinkAndIsShared() {
        // Two taps: the item in the list, then its action button.
        assertEquals("https://backend.example/web/home", tap("Visit our site", "Go to site").getDataString());
        // The earlier tap drained the captured intents, so the share intent is the only one and
        // sits at index 0.
        driver.tap(driver.findById("default_activity_button"));
        assertEquals("http://qrshare.example/appm/1001#qrcode-801",
                driver.takeOutsideIntents().get(0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachTypeShowsItsTextAndAction() {
        assertEquals("mailto:hello@city.example", tap("Write to us", "Send mail").getDataString());
        driver.back();
        // A text item sends no intent; it only shows its text.
        assertEquals(null, tap("Welcome"));
        assertTrue(driver.visibleTexts().contains("Welcome to the city!"));
        driver.back();
        assertEquals("tel:+48221234567", tap("Call us", "Call").getDataString());
        driver.back();
        Intent sms = tap("Text us", "Send SMS");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+48221234568", sms.getDataString());
        // The message travels in the sms_body extra of an ACTION_SENDTO intent.
        assertEquals("Hello!", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aNumberStoredWithItsPlusAndAnItemGoneFromTheStore() {
        ContentValues values = new ContentValues();
        values.put("sms_phone", "+48 22 123 45 68");
        // Updates row 805 in the store directly, before its screen is opened.
        driver.app.getContentResolver().update(AppProvider.contentUri("qr_code_item"), values, "_id = 805", null);
        // The number keeps its plus and spaces after smsto:, exactly as stored.
        assertEquals("smsto:+48 22 123 45 68", tap("Text us", "Send SMS").getDataString());
        // the item leaves the store while its screen is open, and the screen is built again
        driver.app.getContentResolver().delete(AppProvider.contentUri("qr_code_item"), "_id = 805", null);
        // recreate rebuilds the open screen; with the row deleted, the Send SMS button is absent.
        driver.controller.recreate();
        driver.waitForIdle();
        assertFalse(driver.visibleTexts().contains("Send SMS"));
    }
}
