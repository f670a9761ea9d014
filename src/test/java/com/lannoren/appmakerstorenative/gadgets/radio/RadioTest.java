/*
 * Tests the radio gadget and MediaStreamingService on Robolectric's ShadowMediaPlayer. setUp gives
 * every media source a fixed length and preparation delay and records each created player's
 * shadow. A started stream therefore stays loading until loaded() moves the main looper past that
 * delay, and player() returns the newest player. The UI tests tap stations and read both the
 * list's playing marks and the notifications. The last test calls onStartCommand directly and
 * records what a MediaStreamingReceiver hears. Several tests edit the items of the gadget at index
 * 9 in the server's JSON before the app starts.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppDriver;
import com.lannoren.appmakerstorenative.AppTestRunner;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio from the app's start on the sample app's two stations, and the streaming service's commands. */
@RunWith(AppTestRunner.class)
public class RadioTest {

    /**
     * Stream URLs the player is expected to get; CITY_URL also serves the added stations and the
     * unopenable-stream case.
     */
    private static final String JAZZ_OGG = "https://backend.example/radio/jazz.ogg";
    private static final String CITY_URL = "https://backend.example/radio/city-fm.mp3";

    private StubServer server;
    private AppDriver driver;
    /**
     * Filled by the create listener in creation order, so the last entry is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        driver = new AppDriver();
        // streams load for a minute here, so the loading state holds until loaded() moves the clock on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 60000));
        // MediaInfo above is 3600000 ms long with a 60000 ms preparation delay; each new player's
        // shadow is stored here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(String... texts) {
        for (String text : texts) {
            driver.tap(driver.findByText(text));
        }
    }

    /**
     * Idles 61 seconds, one more than the 60000 ms delay, so preparation completes; waitForIdle
     * then lets the screen catch up.
     */
    private void loaded() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        driver.waitForIdle();
    }

    /**
     * Throws IndexOutOfBoundsException if no player has been created yet.
     */
    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private ListView list() {
        // Looked up on the current activity at each call, so it follows a reopened or recreated
        // screen.
        return (ListView) driver.activity().findViewById(android.R.id.list);
    }

    /** The stations shown with the playing mark. */
    private List<String> marked() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (row.findViewById(R.id.status).getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            }
        }
        return out;
    }

    /** Each notification as "title [buttons]". */
    private List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : driver.notifications()) {
            List<CharSequence> buttons = new ArrayList<>();
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                buttons.add(n.actions[i].title);
            }
            out.add(n.extras.get(Notification.EXTRA_TITLE) + " " + buttons);
        }
        return out;
    }

    @Test
    public void theListMarksThePlayingStationAndSearchFiltersIt() {
        driver.start();
        tap("Radio", "Jazz Radio");
        loaded();
        // Once loaded, only the tapped station's row shows its status mark.
        assertEquals("[Jazz Radio]", marked().toString());
        driver.tap(driver.findById("search_button"));
        driver.type("search_src_text", "jazz");
        // Typing "jazz" leaves one row, and it stays marked while playing.
        assertEquals(1, list().getCount());
        assertEquals("[Jazz Radio]", marked().toString());
        // paused, the station keeps no mark when the cleared search shows its row again
        tap("Jazz Radio");
        driver.type("search_src_text", "");
        // Both rows are back after the cleared search, and the paused one carries no mark.
        assertEquals(2, list().getCount());
        assertEquals("[]", marked().toString());
    }

    @Test
    public void aTapPlaysTheStationsStreamAgainPausesAndResumesAndAnotherSwitches() {
        driver.start();
        tap("Radio", "Jazz Radio");
        // The data source is set right on the tap, before preparation ends.
        assertEquals(DataSource.toDataSource(JAZZ_OGG), player().getDataSource());
        loaded();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // A tap on the playing station pauses it; the next resumes it as STARTED with no loaded()
        // step, so it reuses the same prepared player.
        tap("Jazz Radio");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        tap("Jazz Radio");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Another station is prepared from its own URL, and afterwards only City FM is marked.
        tap("City FM");
        loaded();
        assertEquals(DataSource.toDataSource(CITY_URL), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals("[City FM]", marked().toString());
    }

    @Test
    public void aStationWhoseUrlIsNoNetworkUrlStopsThePlayback() {
        // Replaces the first item's URL with an rtsp one; the test expects the City FM tap to end
        // the player with no notification and no mark left.
        server.app().getAsJsonArray("gadgets").get(9).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                .add("url", JsonParser.parseString("\"rtsp://backend.example/radio/city-fm\""));
        driver.start();
        driver.restart();
        tap("Radio", "Jazz Radio");
        loaded();
        tap("City FM");
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        assertEquals("[]", notifications().toString());
        assertEquals("[]", marked().toString());
    }

    @Test
    public void theNotificationShowsTheStateAndItsButtonsReachTheService() throws Exception {
        driver.start();
        tap("Radio", "Jazz Radio");
        // While preparing, the notification reads "Loading…", has no buttons and shows
        // indeterminate progress.
        assertEquals("[Loading… []]", notifications().toString());
        assertTrue(shadowOf(driver.notifications().get(0)).isIndeterminate());
        loaded();
        assertEquals("[Playing [Pause, Stop]]", notifications().toString());
        // The notification's content intent targets MainActivity.
        Intent open = shadowOf(driver.notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        driver.tapNotificationAction("Pause");
        assertEquals("[Paused [Play, Stop]]", notifications().toString());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        driver.tapNotificationAction("Play");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Stop removes the notification and puts the player in IDLE, not END.
        driver.tapNotificationAction("Stop");
        assertEquals("[]", notifications().toString());
        assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
    }

    @Test
    public void theListFollowsTheServiceAfterAStopFromTheNotificationAndAfterReopening() throws Exception {
        driver.start();
        tap("Radio", "Jazz Radio");
        loaded();
        driver.tapNotificationAction("Stop");
        // A stop from the notification clears the mark on the open list, and a new tap plays and
        // marks the station again.
        assertEquals("[]", marked().toString());
        tap("Jazz Radio");
        loaded();
        assertEquals("[Jazz Radio]", marked().toString());
        driver.back();
        // Paused while the list is closed; reopening Radio shows no mark, and a tap resumes to
        // STARTED without loaded(), so it is the same paused player.
        driver.tapNotificationAction("Pause");
        tap("Radio");
        assertEquals("[]", marked().toString());
        tap("Jazz Radio");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals("[Jazz Radio]", marked().toString());
    }

    @Test
    public void aStationStoppedWhileTheListWasCoveredPlaysAgainOnTheFirstTap() throws Exception {
        driver.start();
        tap("Radio", "Jazz Radio");
        loaded();
        // The stop arrives while the screen is paused; after resume the first tap has to start
        // playback, not act as a pause.
        driver.controller.pause();
        driver.tapNotificationAction("Stop");
        driver.controller.resume();
        driver.waitForIdle();
        tap("Jazz Radio");
        loaded();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void theRowOfThePlayingStationReusedForAnotherOneMarksNeither() throws Exception {
        JsonArray items = server.app().getAsJsonArray("gadgets").get(9).getAsJsonObject().getAsJsonArray("items");
        // Adds stations 3 to 30 with ids 1003 to 1030, all on CITY_URL, so the list is longer than
        // the screen and rows are reused.
        for (int i = 3; i <= 30; i++) {
            items.add(JsonParser.parseString("{\"id\": " + (1000 + i) + ", \"title\": \"Station " + i + "\", \"url\": \"" + CITY_URL + "\"}"));
        }
        driver.start();
        driver.restart();
        tap("Radio", "Jazz Radio");
        loaded();
        // the list goes down to its end and back up to the middle: the first rows show other stations
        list().setSelection(29);
        driver.waitForIdle();
        list().setSelection(10);
        driver.waitForIdle();
        driver.tapNotificationAction("Pause");
        // Pause and Play each send a status broadcast; the assertion expects no visible row
        // marked, since the playing station is off screen.
        driver.tapNotificationAction("Play");
        assertEquals("[]", marked().toString());
    }

    @Test
    public void aBroadcastBeforeTheStationsLoadIsHeldUntilTheyShow() {
        driver.start();
        // After every resume the callback sends a synchronous play event for id 1002 while the
        // list's stations may still be loading.
        driver.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostResumed(Activity activity) {
                // the service reports playing while the list is still loading
                LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                        new Intent(MediaStreamingService.MediaStreamingReceiver.ACTION_MEDIA_STREAMING_EVENT)
                                .putExtra("command", MediaStreamingService.COMMAND_PLAY).putExtra("id", 1002L));
            }

            // The remaining callbacks are required by the interface and do nothing here.
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        tap("Radio");
        assertTrue(driver.activity() instanceof GadgetActivity);
        // The gadget screen opens and still lists both stations despite the early broadcast.
        assertEquals(2, list().getCount());
    }

    @Test
    public void aCallPausesThePlaybackAndItsEndResumesIt() {
        driver.start();
        tap("Radio", "Jazz Radio");
        loaded();
        // A ringing call pauses the player, and the notification switches to Paused with Play and
        // Stop.
        driver.call("ring");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals("[Paused [Play, Stop]]", notifications().toString());
        driver.call("idle");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // a pause of the user's own outlasts a call
        tap("Jazz Radio");
        driver.call("ring");
        driver.call("idle");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
    }

    @Test
    public void theRadioNotificationAndAPushNotificationKeepEachOther() throws Exception {
        driver.start();
        tap("Radio", "Jazz Radio");
        loaded();
        // A push adds a second notification; the radio one stays, and Stop removes only the radio
        // notification.
        driver.push("Hello", "A push message");
        assertEquals("[Playing [Pause, Stop], Hello []]", notifications().toString());
        driver.tapNotificationAction("Stop");
        assertEquals("[Hello []]", notifications().toString());
    }

    /**
     * Filled by the receiver that theServiceAnswersEachCommand registers, in the order events
     * arrive.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Calls onStartCommand with flags 0 and start id 1, then idles the main looper so posted work
     * and broadcasts run before the result is checked; returns the service's start mode.
     */
    private int command(ServiceController<MediaStreamingService> service, Intent intent) {
        int result = service.get().onStartCommand(intent, 0, 1);
        shadowOf(getMainLooper()).idle();
        return result;
    }

    /**
     * An intent holding only the command extra, the form the service reads commands from.
     */
    private static Intent command(int command) {
        return new Intent().putExtra("command", command);
    }

    @Test
    public void theServiceAnswersEachCommand() {
        Application app = driver.app;
        // Records each callback with its station id; register() subscribes it before the service
        // is built.
        new MediaStreamingService.MediaStreamingReceiver(app) {
            public void onPlay(long id) { events.add("play " + id); }
            public void onStop(long id) { events.add("stop " + id); }
            public void onPause(long id) { events.add("pause " + id); }
        }.register();
        ServiceController<MediaStreamingService> service = Robolectric.buildService(MediaStreamingService.class).create();
        // A null intent gives START_NOT_STICKY; status and pause with nothing playing stay sticky,
        // and together they yield only the single event "stop 0".
        assertEquals(Service.START_NOT_STICKY, command(service, null));
        assertEquals(Service.START_STICKY, command(service, command(MediaStreamingService.COMMAND_GET_STATUS)));
        assertEquals(Service.START_STICKY, command(service, command(MediaStreamingService.COMMAND_PAUSE)));
        assertEquals("[stop 0]", events.toString());
        // a stream the player cannot open, and a URL that is no network URL, stop the service
        ShadowMediaPlayer.addException(DataSource.toDataSource(CITY_URL), new IOException("no stream"));
        // addException makes the shadow throw this IOException when CITY_URL is set as the data
        // source.
        assertEquals(Service.START_NOT_STICKY, command(service, MediaStreamingService.getStartServiceAndPlayIntent(app, CITY_URL, 1001)));
        assertEquals(Service.START_NOT_STICKY, command(service, MediaStreamingService.getStartServiceAndPlayIntent(app, "file:///radio.ogg", 1001)));
        // isStoppedBySelf confirms the service called stopSelf after these failures.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        events.clear();
        // Of the six expected events, the first two arrive before any command; the last four
        // answer status while playing, pause, status while paused and stop, in that order.
        assertEquals(Service.START_STICKY, command(service, MediaStreamingService.getStartServiceAndPlayIntent(app, JAZZ_OGG, 1002)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        command(service, command(MediaStreamingService.COMMAND_GET_STATUS));
        command(service, command(MediaStreamingService.COMMAND_PAUSE));
        command(service, command(MediaStreamingService.COMMAND_GET_STATUS));
        command(service, command(MediaStreamingService.COMMAND_STOP));
        assertEquals("[stop 1002, play 1002, play 1002, pause 1002, pause 1002, stop 1002]", events.toString());
        assertEquals("[]", notifications().toString());
        // a player error stops and takes the notification away
        command(service, MediaStreamingService.getStartServiceAndPlayIntent(app, JAZZ_OGG, 1002));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Fires the player's error listener with what 1 and extra 0 once the stream is playing.
        player().invokeErrorListener(1, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(events.get(events.size() - 1).equals("stop 1002"));
        assertEquals("[]", notifications().toString());
        // and the status reports it stopped
        command(service, command(MediaStreamingService.COMMAND_GET_STATUS));
        assertEquals("stop 1002", events.get(events.size() - 1));
        // a destroyed service no longer listens to the phone's calls
        service.destroy();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // getListenersForFlags is reached by reflection on the TelephonyManager shadow; an empty
        // iterator means no listener for LISTEN_CALL_STATE remains.
        assertFalse(ReflectionHelpers.<Iterable<?>>callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
    }
}
