/*
 * Checks that stored points of interest get geofences and that their transitions raise
 * notifications. setUp starts the app before every test. One test restarts it, moves the device
 * into a place, taps the notification action and expects the place's page as an outside intent.
 * The other starts the transition service directly with hand-built extras.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.app.Notification;
import android.content.Intent;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The geofences of the points of interest, registered when the app starts with the places stored. */
@RunWith(AppTestRunner.class)
public class PoiGeofencesTest {

    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        driver.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Flattens each notification to "title / text" so the whole list compares as one string.
     */
    private List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : driver.notifications()) {
            out.add(n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        return out;
    }

    @Test
    public void enteringAPlaceNotifiesAndTheNotificationOpensItsPage() throws Exception {
        // The first start runs in setUp; the restart is the start with the places already stored.
        driver.restart();
        // A position next to the Central Station point, inside its fence.
        driver.moveTo(52.2290, 21.0030);
        assertEquals("[Central Station / 1 Station Square]", notifications().toString());
        driver.tapNotificationAction("Central Station");
        assertEquals("https://backend.example/poi/901", driver.takeOutsideIntents().get(0).getDataString());
    }

    /** Play services' event for the place of that id: a transition, or an error code. */
    private void event(String id, int transition, int error) {
        // The extras use the location library's key names, so the service reads them as a
        // geofencing event.
        driver.app.startService(new Intent(driver.app, PoiGeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.gms.location.EXTRA_TRANSITION", transition)
                .putExtra("com.google.android.gms.location.EXTRA_ERROR_CODE", error)
                .putStringArrayListExtra("com.google.android.gms.location.EXTRA_REQUEST_IDS", new ArrayList<>(Collections.singletonList(id))));
        // Lets the service finish before the test reads the notifications.
        driver.waitForIdle();
    }

    @Test
    public void onlyAnEnterOrAnExitWithoutErrorNotifies() {
        // In the Geofence constants 1 is enter, 2 is exit and 4 is dwell, so this dwell event
        // notifies nothing.
        event("901", 4, -1);
        // An enter that carries an error code is dropped as well, so no notification exists yet.
        event("901", 1, 1000);
        assertEquals("[]", notifications().toString());
        // An exit without error notifies just as an enter does, using the place's name and
        // address.
        event("902", 2, -1);
        assertEquals("[Old Market / 5 Market Street]", notifications().toString());
    }
}
