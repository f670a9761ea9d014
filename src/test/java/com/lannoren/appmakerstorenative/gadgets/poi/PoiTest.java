/*
 * Runs the places list from the app's start. A place's page shows only the contacts it has, and
 * each contact button sends an outside intent. The QR button asks the server for a sized image,
 * and the map menu shows the place's coordinates. setUp opens Places before every test and
 * tearDown stops the server.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.content.Intent;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points of interest from the app's start, on the stand-in server's sample app. */
@RunWith(AppTestRunner.class)
public class PoiTest {

    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        driver.start();
        driver.tap(driver.findByText("Places"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPlaceShowsItsActiveContactsAndOpensThem() {
        driver.tap(driver.findByText("Old Market"));
        // The description text is expected to end with two newlines.
        assertTrue(driver.visibleTexts().contains("Stalls and cafes.\n\n"));
        // A contact the place lacks has no view, so findById gives null.
        assertEquals(null, driver.findById("facebook"));
        driver.back();
        driver.tap(driver.findByText("Central Station"));
        List<String> opened = new ArrayList<>();
        // Each button's intents are drained right after its tap, so the expected list follows this
        // array's order.
        for (String button : new String[]{"facebook", "sms", "youtube", "contacts", "call"}) {
            driver.tap(driver.findById(button));
            for (Intent i : driver.takeOutsideIntents()) {
                opened.add(i.getDataString());
            }
        }
        assertEquals("[https://backend.example/social/station, sms:+48221111112, https://backend.example/video/station, "
                + "mailto:station@city.example, tel:+48221111111]", opened.toString());
    }

    @Test
    public void theQrCodeShowsTheImageForTheScreenSize() {
        driver.tap(driver.findByText("Central Station"));
        driver.tap(driver.findById("qrcode"));
        assertTrue(driver.dialog() != null);
        // The server's request log shows the 320 variant of the station's QR image was fetched.
        assertTrue(server.requests().contains("GET /images/qr-station-320.png"));
    }

    @Test
    public void theMapShowsThePlace() {
        driver.tap(driver.findByText("Central Station"));
        driver.menu("open_on_map");
        // The map shows the coordinates as "latitude, longitude" with four decimals.
        assertTrue(driver.visibleTexts().contains("52.2289, 21.0031"));
    }
}
