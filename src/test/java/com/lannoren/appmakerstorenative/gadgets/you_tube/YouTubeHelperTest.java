/*
 * Checks YouTubeHelper's two lookups against the StubServer's YouTube Data API answers: from a
 * channel name to its channel id, and from a channel id to its uploads playlist id. The server is
 * a field initialiser, so each test gets its own, and the helper is built from the Robolectric
 * application.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import com.lannoren.appmakerstorenative.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Channel name to uploads playlist, against the stand-in YouTube Data API.
 */
@RunWith(AppTestRunner.class)
public class YouTubeHelperTest {

    private final StubServer server = AppDriver.startServer();
    private final YouTubeHelper helper = YouTubeHelper.newHelper(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChannelNameLeadsToItsId() throws Exception {
        assertEquals("UCjazzclub0000000000002", helper.getChannelIdByName("jazz club"));
        // The first request carries the app's API key as a query parameter.
        assertTrue(server.requests().get(0).contains("key=sample-google-key"));
    }

    @Test
    public void aChannelIdLeadsToItsUploadsPlaylist() throws Exception {
        assertEquals("UUcityhall0000000000001", helper.getUploadsPlaylistId("UCcityhall0000000000001"));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void anUnknownChannelNameFindsNoChannel() throws Exception {
        // An unknown name surfaces as an IndexOutOfBoundsException rather than a helper-specific
        // error.
        helper.getChannelIdByName("no such channel");
    }

    @Test
    public void anUnknownChannelIdHasNoUploadsPlaylist() throws Exception {
        try {
            helper.getUploadsPlaylistId("UCunknown");
            fail();
        } catch (RuntimeException e) {
            // The message must match exactly, including its spelling.
            assertEquals("Couldn't found uploadsPlaylistId for channelId=UCunknown", e.getMessage());
        }
    }
}
