/*
 * Tests the plist configuration store, the error-answer parser and the URL builder. Before each
 * test, setUp creates an AdsHost and loads PLIST into LVDOAppResolverData's static state. Every
 * URL test builds from the adURL and basetracker templates held there. Tests that reparse or
 * remove keys change that state, and the next setUp loads it again.
 */
package com.elmelia.ads.lw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The resolver's plist parser, the error parser and the URL builder's branches.
 */
@RunWith(AppTestRunner.class)
public class LVDOUrlBuilderTest {

    /**
     * PLIST lacks its closing dict and plist tags, so each test appends them or leaves them off.
     * Its templates carry the bracketed markers the builder fills in, and &amp; becomes & once
     * parsed.
     */
    private static final String PLIST = "<?xml version=\"1.0\"?><plist version=\"1.0\"><dict>"
            + "<key>adURL</key><string>https://a.example/ad?fmt=[vdo_adFormat]&amp;type=[vdo_adtype]&amp;x=[vdo_expandable]&amp;tp=[vdo_target_params]</string>"
            + "<key>refreshRate</key><integer>45</integer>"
            + "<key>list</key><array><string>one</string><string>two</string></array>"
            + "<key>passbackURLs</key><dict><key>banner</key><string>https://a.example/pb</string>"
            + "<key>sizes</key><dict><key>banner</key><string>320x50</string></dict></dict>"
            + "<key>basetracker</key><string>https://a.example/trk?m=[vdo_measure]&amp;at=[vdo_at]&amp;t=[vdo_sign]</string>";

    @Before
    public void setUp() throws Exception {
        new AdsHost();
        parse(PLIST + "</dict></plist>");
    }

    private static void parse(String xml) throws Exception {
        LVDOAppResolverData.initialize(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void plistGivesStringsIntegersArraysAndNestedKeys() {
        assertEquals(Integer.valueOf(45), LVDOAppResolverData.getConfigurationInteger("refreshRate"));
        // A dotted key walks into the nested dict: passbackURLs, then banner.
        assertEquals("https://a.example/pb", LVDOAppResolverData.getConfiguration("passbackURLs.banner"));
        assertEquals("two", LVDOAppResolverData.getArrayConfiguration("list")[1]);
        assertEquals("320x50", LVDOAppResolverData.getHashConfiguration("passbackURLs.sizes").get("banner"));
        // A key missing from a nested dict gives null, not an exception.
        assertNull(LVDOAppResolverData.getConfiguration("passbackURLs.banner_mrec"));
    }

    @Test
    public void plistWithoutItsEndClearsTheConfiguration() throws Exception {
        LVDOAppResolverData.mPlistHashMap = null;
        parse(PLIST);
        assertNull(LVDOAppResolverData.getConfiguration("adURL"));
    }

    @Test
    public void aSecondPlistReplacesTheFirst() throws Exception {
        parse("<plist><dict><key>refreshRate</key><integer>60</integer></dict></plist>");
        assertEquals(Integer.valueOf(60), LVDOAppResolverData.getConfigurationInteger("refreshRate"));
        // The new map replaces the old one whole, so keys only in the first plist are gone.
        assertNull(LVDOAppResolverData.getConfiguration("adURL"));
    }

    @Test
    public void errorAnswerGivesCodeAndReason() throws Exception {
        LVDOErrorData error = LVDOAdParser.parseError("<ad type=\"error\"><errorCode>203</errorCode><errorReason>No fill</errorReason></ad>");
        assertEquals("203", error.getErrorCode());
        assertEquals("No fill", error.getErrorMessage());
        // An error answer without errorCode still gives an LVDOErrorData, with a null code.
        assertNull(LVDOAdParser.parseError("<ad type=\"error\"></ad>").getErrorCode());
    }

    @Test
    public void adUrlCarriesFormatTypeExpansionAndDimension() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The MREC and leaderboard sizes append a dimension parameter, and empty target params
        // "{}" leave tp empty.
        assertEquals("https://a.example/ad?fmt=iabmrec&type=banner&x=0&tp=&dimension=300x250",
                LVDOUrlBuilder.getAdFetchURL("k", c, LVDOAdSize.IAB_MRECT, "{}"));
        assertEquals("https://a.example/ad?fmt=iableader&type=banner&x=0&tp=&dimension=728x90",
                LVDOUrlBuilder.getAdFetchURL("k", c, LVDOAdSize.IAB_LEADERBOARD, "{}"));
        // An expandable banner sets x=1, and its target params are URL-encoded: {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        assertEquals("https://a.example/ad?fmt=expandablebanner&type=banner&x=1&tp=%7B%22a%22%3A1%7D",
                LVDOUrlBuilder.getAdFetchURL("k", c, LVDOAdSize.EXPANDABLE_BANNER, "{\"a\":1}"));
        // The smart banner maps to format inster and type insert, with no dimension appended.
        assertEquals("https://a.example/ad?fmt=inster&type=insert&x=0&tp=",
                LVDOUrlBuilder.getAdFetchURL("k", c, LVDOAdSize.SMART_BANNER, "{}"));
    }

    @Test
    public void resolverAndTrackerUrlsAreSignedOverTheirQuery() throws Exception {
        String resolver = LVDOUrlBuilder.getAppResolverUrl("k", RuntimeEnvironment.getApplication());
        // The signed query is everything between '?' and "&t=", starting with ak=k.
        String query = resolver.substring(resolver.indexOf('?') + 1, resolver.indexOf("&t="));
        assertTrue(resolver.contains("ak=k&di=5e1f00d5a1b2c3d4&"));
        // The signature t is the md5 of that query with the secret appended.
        assertEquals(LVDOAdUtil.md5(query + "SIGN_SECRET_PLACEHOLDER"), resolver.substring(resolver.indexOf("&t=") + 3));
        String tracker = LVDOUrlBuilder.getTrackerURL("banner", LVDOConstants.TrackerType.AD_FETCH_TIMEOUT, RuntimeEnvironment.getApplication());
        // The tracker fills m from the tracker type's name and at from the ad type, then signs
        // "m=...&at=..." in the same way.
        assertEquals("https://a.example/trk?m=AD_FETCH_TIMEOUT&at=banner&t=" + LVDOAdUtil.md5("m=AD_FETCH_TIMEOUT&at=bannerSIGN_SECRET_PLACEHOLDER"), tracker);
        LVDOAppResolverData.mPlistHashMap.remove("basetracker");
        // Without a basetracker template, no tracker URL is built.
        assertNull(LVDOUrlBuilder.getTrackerURL("banner", LVDOConstants.TrackerType.AD_FETCH_TIMEOUT, RuntimeEnvironment.getApplication()));
    }
}
