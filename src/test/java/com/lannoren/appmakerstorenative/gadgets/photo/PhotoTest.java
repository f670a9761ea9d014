/*
 * Runs the photo gadget from the app's start: a swipe to the next photo and sharing it as text,
 * and a gallery emptied before start that opens with no pager page. Server and driver are fields
 * built for each test instance, and tearDown stops the server after each test.
 */
package com.lannoren.appmakerstorenative.gadgets.photo;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The photo gadget from the app's start, on the stand-in server's sample app. */
@RunWith(AppTestRunner.class)
public class PhotoTest {

    private final StubServer server = AppDriver.startServer();
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSwipeShowsTheNextPhotoAndShareSendsIt() {
        driver.start();
        driver.tap(driver.findByText("Gallery"));
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Old town", "The market square at dawn.")));
        // swipe(true) moves the pager forward one page, and the visible title and caption follow
        // it.
        driver.swipe(true);
        assertTrue(driver.visibleTexts().containsAll(Arrays.asList("Bridge", "The new bridge by night.")));
        driver.tap(driver.findById("default_activity_button"));
        List<Intent> outside = driver.takeOutsideIntents();
        // The shared text is the photo's title, a space, then that photo's share link.
        assertEquals("Bridge http://gallery-share.example/appm/sample-app#photo_6[602]",
                outside.get(outside.size() - 1).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGalleryWithoutPhotosOpensWithNoPage() {
        // Done before driver.start() so the app loads the emptied items; the assertion expects the
        // Gallery's pager adapter to hold zero pages.
        server.app().getAsJsonArray("gadgets").get(5).getAsJsonObject().add("items", new JsonArray());
        driver.start();
        driver.tap(driver.findByText("Gallery"));
        assertEquals(0, ((ViewPager) driver.findById("viewPager")).getAdapter().getCount());
    }
}
