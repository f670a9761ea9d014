/*
 * Tests the Flickr gadget: its photoset list shows the photo titles and the set name, a tap opens
 * one photo under the gadget title, and a swipe moves to the neighbouring photo.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Flickr gadget from the app's start: the photoset comes from the Flickr API's stand-in. */
@RunWith(AppTestRunner.class)
public class FlickrTest {

    /**
     * A field initializer here, so a server is started for each test object JUnit builds.
     */
    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePhotosetIsListedAndATapOpensThatPhoto() {
        driver.start();
        driver.tap(driver.findByText("Flickr"));
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Main square", "River at dusk", "City Photos")));
        driver.tap(driver.findByText("River at dusk"));
        // Only the photo's title and the gadget title remain visible once the photo is open.
        assertEquals(Arrays.asList("River at dusk", "Flickr"), driver.visibleTexts());
        driver.swipe(false);
        assertEquals(Arrays.asList("Main square", "Flickr"), driver.visibleTexts());
    }
}
