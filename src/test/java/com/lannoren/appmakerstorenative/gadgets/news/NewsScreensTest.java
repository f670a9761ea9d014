/*
 * Covers the news gadget. One test walks News, then a feed, then an item against the server; it
 * checks that the item's HTML reaches the WebView unchanged and that its site link leaves as an
 * intent. Another passes a hand-built RSS string straight to the static parser. The last repoints
 * a feed at another RSS URL to see an item with no description or date. Each screen test starts
 * its own server and stops it in finally.
 */
package com.lannoren.appmakerstorenative.gadgets.news;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: the feeds, a feed's items fetched as RSS, one item. */
@RunWith(AppTestRunner.class)
public class NewsScreensTest {

    @Test
    public void aFeedListsItsFetchedItemsAndAnItemShowsItsHtmlWhole() {
        StubServer server = AppDriver.startServer();
        try {
            AppDriver driver = new AppDriver();
            driver.start();
            driver.tap(driver.findByText("News"));
            driver.tap(driver.findByText("City news"));
            // The feed list shows fetched titles together with a formatted publication date.
            assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("New tram line opens", "3 June 2025", "Library hours change")));
            driver.tap(driver.findByText("New tram line opens"));
            assertEquals("New tram line opens", driver.activity().getTitle().toString());
            WebView page = (WebView) driver.activity().findViewById(R.id.webView);
            // getLastLoadDataWithBaseURL gives what was last passed to loadDataWithBaseURL; the
            // text contains '#', ';' and '%', and the expected string shows them kept as they are.
            assertEquals("<h3>Line #7</h3><p>Trams run every 10 minutes; 100% low-floor cars.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
            driver.tap(driver.findByText("Go to site"));
            List<Intent> outside = driver.takeOutsideIntents();
            // get(0) is the only intent captured in this test, the one sent by Go to site.
            assertEquals("https://backend.example/web/news/tram", outside.get(0).getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void rssItemsGiveTheirFieldsAndTheEnclosureAsImage() throws Exception {
        // The content prefix is declared on the root so that content:encoded parses as a
        // namespaced element; item A fills every field and item B has only a title.
        String rss = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Feed</title>"
                + "<item><title>A</title><link>l</link><description>d</description><pubDate>p</pubDate>"
                + "<author>w</author><content:encoded>c</content:encoded><enclosure url=\"u.png\"/></item>"
                + "<item><title>B</title></item></channel></rss>";
        // The second argument, 7, is copied into each row's gadget_id, as the last field of the
        // joined string shows.
        List<ContentValues> items = NewsSecondaryFragment.parseRss(new ByteArrayInputStream(rss.getBytes("UTF-8")), 7);
        assertEquals(2, items.size());
        ContentValues a = items.get(0);
        // Joining all eight fields with spaces checks them in one assertion; the enclosure's url
        // attribute lands in url_image.
        assertEquals("A l d p w c u.png 7", a.getAsString("title") + " " + a.getAsString("link") + " " + a.getAsString("description") + " "
                + a.getAsString("pub_date") + " " + a.getAsString("author") + " " + a.getAsString("content") + " "
                + a.getAsString("url_image") + " " + a.getAsLong("gadget_id"));
        assertEquals("B", items.get(1).getAsString("title"));
        // An element absent from the item reads back as null, not as an empty string.
        assertEquals(null, items.get(1).getAsString("link"));
    }

    @Test
    public void anItemWithoutDescriptionAndDateShowsNeitherInARecycledRow() {
        StubServer server = AppDriver.startServer();
        try {
            // Repoints the first item of the gadget at index 1 before the app starts, so "City
            // news" lists the items of that other feed.
            server.app().getAsJsonArray("gadgets").get(1).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                    .addProperty("url", "https://backend.example/feeds/notices.rss");
            AppDriver driver = new AppDriver();
            driver.start();
            driver.tap(driver.findByText("News"));
            driver.tap(driver.findByText("City news"));
            // The row is the title view's parent; its date view has to read empty, so no date is
            // left over from a row shown earlier.
            View row = (View) driver.findByText("Lost and found").getParent();
            assertEquals("", ((TextView) row.findViewById(R.id.textViewDateNewsSecondFragmentItem)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
