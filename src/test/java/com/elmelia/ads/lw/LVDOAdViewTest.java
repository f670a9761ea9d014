/*
 * Tests the ad library end to end: setUp starts the server and a fresh AdsHost, each test starts
 * the example with extras and drives the main looper through AdsHost until a listener's event
 * appears in the example's log. It then checks the log, the HTML on screen and how many server
 * requests contain a given substring. tearDown closes every activity before stopping the server.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elmelia.ads.lw.mraid.LVDOMraidView;
import com.lannoren.appmakerstorenative.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad library's jobs, each run through its example (AdsExampleActivity) against the stand-in ad
 * server.
 */
@RunWith(AppTestRunner.class)
public class LVDOAdViewTest {

    private StubServer server;
    private AdsHost host;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        host = new AdsHost();
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /**
     * True once the event's text appears in the example's log within ms; runUntil then runs 200 ms
     * more, so late callbacks land before the checks.
     */
    private boolean waitForEvent(AdsExampleActivity example, String event, long ms) {
        return host.runUntil(() -> example.events.getText().toString().contains(event), ms);
    }

    /**
     * Counts by substring, so '/lw/ad?' counts every ad fetch whatever the unit.
     */
    private int requests(String part) {
        int n = 0;
        for (String r : server.requests()) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bannerFromCodeShowsTheAd() {
        AdsExampleActivity example = host.start("adUnitId=demo-banner");
        assertTrue(waitForEvent(example, "onReceiveAd", 10000));
        assertTrue(host.shownHtml().contains("Ad for demo-banner"));
        assertTrue(example.adView.isReady());
    }

    @Test
    public void bannerFromXmlUsesItsAttributes() {
        AdsExampleActivity example = host.start("xml=1");
        assertTrue(waitForEvent(example, "onReceiveAd", 10000));
        assertTrue(host.shownHtml().contains("Ad for demo-banner"));
        // The di value is the ANDROID_ID AdsHost stores, and size BANNER comes from the layout, as
        // the xml start passes no size extra.
        assertEquals(1, requests("size=BANNER&di=5e1f00d5a1b2c3d4&tp=%7B%22testDevices%22%3A%5B%22emulator%22%5D%7D"));
    }

    @Test
    public void badAdUnitFailsWithInvalidRequest() {
        AdsExampleActivity example = host.start("adUnitId=no-such-unit");
        assertTrue(waitForEvent(example, "onFailedToReceiveAd", 10000));
        // Equality, not contains: the log holds this single failure and no onReceiveAd.
        assertEquals("onFailedToReceiveAd INVALID_REQUEST\n", example.events.getText().toString());
        assertNull(host.shownHtml());
    }

    @Test
    public void noFillShowsThePassbackAndSendsTheTracker() {
        AdsExampleActivity example = host.start("adUnitId=demo-nofill");
        // NO_FILL is the error code printed in the failure line; the passback HTML is waited for
        // separately after it.
        assertTrue(waitForEvent(example, "NO_FILL", 10000));
        assertTrue(host.runUntil(() -> host.shownHtml() != null, 5000));
        assertTrue(host.shownHtml().contains("banner passback"));
        assertEquals(1, requests("/lw/trk?at=banner&m=INVENTORY_UNAVAILABLE"));
    }

    @Test
    public void timeoutSendsTheTrackerFailsOnceAndTheNextLoadFetchesAgain() {
        AdsExampleActivity example = host.start("adUnitId=demo-slow");
        assertTrue(waitForEvent(example, "INTERNAL_ERROR", 15000));
        // The extra 500 ms gives a second failure time to arrive, so the equality check proves it
        // is reported once.
        host.run(500);
        assertEquals("onFailedToReceiveAd INTERNAL_ERROR\n", example.events.getText().toString());
        assertEquals(1, requests("/lw/trk?at=banner&m=AD_FETCH_TIMEOUT"));
        example.adView.stopLoading();
        example.adView.loadAd(new LVDOAdRequest());
        // After stopLoading, loadAd fetches again within 3000 ms: a second '/lw/ad?ak=demo-slow'
        // request.
        assertTrue(host.runUntil(() -> requests("/lw/ad?ak=demo-slow") == 2, 3000));
    }

    @Test
    public void anUnreadableAnswerIsReportedOnce() {
        // Set after setUp, since the AdsHost constructor clears the resolver's map; the example's
        // fetch then uses this adURL.
        LVDOAppResolverData.setPropertyValueForKey("adURL", "https://ads.elmelia.example/lw/missing?ak=[vdo_ak]");
        AdsExampleActivity example = host.start("adUnitId=demo-banner");
        assertTrue(waitForEvent(example, "INTERNAL_ERROR", 10000));
        host.run(500);
        assertEquals("onFailedToReceiveAd INTERNAL_ERROR\n", example.events.getText().toString());
    }

    @Test
    public void bannerRefreshesAtTheResolversRateAndStartsAgainAfterStop() {
        AdsExampleActivity example = host.start("adUnitId=demo-banner");
        assertTrue(waitForEvent(example, "onReceiveAd", 10000));
        // No second fetch within 25 s of the first ad, but one within the following 10 s, so the
        // refresh comes 25 to 35 s after onReceiveAd.
        assertFalse(host.runUntil(() -> requests("/lw/ad?") == 2, 25000));
        assertTrue(host.runUntil(() -> requests("/lw/ad?") == 2, 10000));
        example.adView.stopLoading();
        example.adView.loadAd(new LVDOAdRequest());
        // A load after stopLoading fetches at once instead of waiting for the refresh.
        assertTrue(host.runUntil(() -> requests("/lw/ad?") == 3, 3000));
        example.adView.stopLoading();
    }

    @Test
    public void aSecondPageLoadedCallbackKeepsTheAdOnScreen() {
        AdsExampleActivity example = host.start("adUnitId=demo-banner");
        assertTrue(waitForEvent(example, "onReceiveAd", 10000));
        WebView ad = (WebView) example.adView.getChildAt(0);
        // AdsHost has already reported progress 100 once; this repeats it, and the ad must stay
        // the view's only child and stay shown.
        shadowOf(ad).getWebChromeClient().onProgressChanged(ad, 100);
        assertEquals(1, example.adView.getChildCount());
        assertTrue(host.shownHtml().contains("Ad for demo-banner"));
    }

    @Test
    public void mraidAdShowsInTheMraidViewAndCloses() {
        AdsExampleActivity example = host.start("adUnitId=demo-mraid", "adSize=IAB_MRECT");
        assertTrue(waitForEvent(example, "onReceiveAd", 10000));
        assertTrue(example.adView.getChildAt(0) instanceof LVDOMraidView);
        assertTrue(host.shownHtml().contains("var mraid"));
        // Follows the href of the link showing 'Close'; afterwards no visible web view holds
        // loaded HTML.
        host.tapAd("Close");
        assertNull(host.shownHtml());
    }

    @Test
    public void interstitialShowsInTheAdActivity() {
        AdsExampleActivity example = host.start("adUnitId=demo-interstitial", "interstitial=1");
        assertTrue(host.runUntil(() -> host.activity() instanceof LVDOAdActivity, 10000));
        assertTrue(host.shownHtml().contains("Ad for demo-interstitial"));
        assertEquals("onReceiveAd\nonPresentScreen\n", example.events.getText().toString());
        // No adSize extra is given for interstitials; the request still carries size SMART_BANNER
        // with the interstitial format and type.
        assertEquals(1, requests("fmt=inster&type=insert&size=SMART_BANNER"));
    }

    @Test
    public void clicksRelayClickPresentDismissAndLeave() {
        AdsExampleActivity banner = host.start("adUnitId=demo-banner");
        assertTrue(waitForEvent(banner, "onReceiveAd", 10000));
        // The tap opens the offer URL in an LVDOAdActivity instead of another app.
        host.tapAd("see the offer");
        Activity browser = host.activity();
        assertTrue(browser instanceof LVDOAdActivity);
        assertEquals("https://shop.example/offer?unit=demo-banner", shadowOf((WebView) AdsHost.views(browser.getWindow().getDecorView(), true)
                .stream().filter(v -> v instanceof WebView).findFirst().get()).getLastLoadedUrl());
        // The button finishes that activity; activity() then brings the example back on top, and
        // its log gains onDismissScreen.
        host.tap("Back to the app");
        assertEquals("onReceiveAd\nonClick\nonPresentScreen\nonDismissScreen\n", banner.events.getText().toString());

        host.start("adUnitId=demo-interstitial", "interstitial=1");
        assertTrue(host.runUntil(() -> host.activity() instanceof LVDOAdActivity, 10000));
        host.tapAd("see the offer");
        // From the interstitial the tap goes to another app: the first intent taken is ACTION_VIEW
        // without a component, and the banner example's log ends with onClick and
        // onLeaveApplication.
        List<Intent> outside = host.takeOutsideIntents();
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        assertTrue(banner.events.getText().toString().endsWith("onClick\nonLeaveApplication\n"));
    }
}
