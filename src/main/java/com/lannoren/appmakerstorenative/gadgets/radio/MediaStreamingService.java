/*
 * Streams audio from a network URL in a started service that holds one MediaPlayer and the flags
 * stopped, paused and content-loaded. Clients send commands as start intents built by the static
 * factories; onStartCommand turns them into load, pause-toggle, stop or status-report steps.
 * Preparation is asynchronous, so playback actually starts in onPrepared. Each state change
 * updates the notification through RadioLauncherUtils and sends a local broadcast carrying the
 * current content id. MediaStreamingReceiver subclasses turn those broadcasts into onPlay, onStop
 * and onPause calls. A phone-state listener, registered only after a successful play command,
 * pauses for calls and resumes afterwards.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.IOException;

public final class MediaStreamingService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * These codes are both commands in start intents and event codes in broadcasts; onStartCommand
     * has no case for 4 and 5, so they return START_NOT_STICKY without acting.
     */
    public static final int COMMAND_PLAY = 1;
    public static final int COMMAND_STOP = 2;
    public static final int COMMAND_PAUSE = 3;
    public static final int COMMAND_PAUSE_NO_RESUME = 4;
    public static final int COMMAND_PLAY_NO_PAUSE = 5;
    public static final int COMMAND_GET_STATUS = 6;

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_ID = "id";

    private static final String TAG = MediaStreamingService.class.getSimpleName();
    /**
     * Attached to every broadcast so receivers can tell which item the event belongs to; it is
     * kept until an intent carries a new id.
     */
    private long mCurrentPlayingId;
    private MediaPlayer mMediaPlayer;
    /**
     * Starts true; together with mIsPaused it decides what COMMAND_PAUSE and COMMAND_GET_STATUS
     * do.
     */
    private boolean mIsStopped = true;
    private boolean mIsPaused;
    private LocalBroadcastManager mLocalBroadcast;
    /**
     * True only from onPrepared until the next stop or error; continuePlaying refuses to start
     * without it.
     */
    private boolean isContentLoaded;

    /**
     * Static and set only by getStartServiceAndPlayIntent, so call-state listening is registered
     * only if that factory ran in this process.
     */
    private static TelephonyManager manager;

    /**
     * No command extra is put, so onStartCommand falls back to its default, COMMAND_PLAY.
     */
    public static Intent getStartServiceAndPlayIntent(Context context, String urlToPlay, long contentId) {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Intent intent = new Intent(context, MediaStreamingService.class);
        intent.putExtra(EXTRA_URL, urlToPlay);
        intent.putExtra(EXTRA_ID, contentId);
        return intent;
    }

    public static Intent getStopPlayingIntent(Context context) {
        Log.i(TAG,"::getStopPlayingIntent:");
        Intent intent = new Intent(context, MediaStreamingService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_STOP);
        return intent;
    }

    public static Intent getPausePlayingIntent(Context context) {
        Log.i(TAG, "::getPausePlayingIntent:");
        Intent intent = new Intent(context, MediaStreamingService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_PAUSE);
        return intent;
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, MediaStreamingService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose getService gives the caller direct access to this
        // instance.
        return new MediaStreamingBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mLocalBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            String url = intent.getStringExtra(EXTRA_URL);
            // Defaulting to COMMAND_PLAY is what makes the play intent work without a command
            // extra.
            int command = intent.getIntExtra(EXTRA_COMMAND, COMMAND_PLAY);
            // Stop and pause intents carry no id, so the id of the item being played is kept for
            // their broadcasts.
            if(intent.hasExtra(EXTRA_ID)) {
                mCurrentPlayingId = intent.getLongExtra(EXTRA_ID, -1);
            }

            switch (command) {
                case COMMAND_PLAY:
                    if (loadNewUrlAndPlay(url)) {
                        if(manager!= null) {
                            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                        return START_STICKY;
                    } else {
                        Log.e(TAG, "::onStartCommand: No data url provided. Stopping");
                        sendBroadcastEvent(COMMAND_STOP);
                        RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
                        stopSelf(startId);
                        // Leaving the switch reaches START_NOT_STICKY, after the STOP broadcast,
                        // the cleared notification and stopSelf.
                        break;
                    }

                case COMMAND_STOP:
                    stopPlaying(true);
                    return START_STICKY;

                case COMMAND_PAUSE:
                    // Pause acts as a toggle: paused resumes, playing pauses, and stopped or still
                    // loading does nothing.
                    if (mIsPaused) {
                        continuePlaying();
                    } else if (!mIsStopped) {
                        pausePlaying();
                    }
                    return START_STICKY;

                // Paused is checked before stopped; while a stream is still loading, stopPlaying
                // has set mIsStopped, so the reply is STOP.
                case COMMAND_GET_STATUS:
                    if(mIsPaused) {
                        sendBroadcastEvent(COMMAND_PAUSE);
                    } else if(mIsStopped) {
                        sendBroadcastEvent(COMMAND_STOP);
                    } else {
                        sendBroadcastEvent(COMMAND_PLAY);
                    }
                    return START_STICKY;
            }

        }
        return START_NOT_STICKY;
    }

    private void sendBroadcastEvent(int event) {
        Intent intent = new Intent(MediaStreamingReceiver.ACTION_MEDIA_STREAMING_EVENT);
        intent.putExtra(EXTRA_COMMAND, event);
        intent.putExtra(EXTRA_ID, mCurrentPlayingId);
        mLocalBroadcast.sendBroadcast(intent);
    }


    private boolean loadNewUrlAndPlay(String url) {
        RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_LOADING);

        try {
            Uri u = Uri.parse(url);

            // Only http and https URLs pass; any other string returns false before the player is
            // touched.
            if (URLUtil.isNetworkUrl(url)) {
                // Resetting first puts the player back into its idle state, where setDataSource is
                // accepted; the false argument keeps the loading notification shown above.
                stopPlaying(false);
                mMediaPlayer.setDataSource(getApplicationContext(), u);
                // prepareAsync returns at once, so true here means loading has begun; onPrepared
                // or onError reports the outcome later.
                mMediaPlayer.prepareAsync();
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void continuePlaying() {

        // After a stop or error isContentLoaded is false, so resuming needs a fresh COMMAND_PLAY
        // with a URL.
        if (!mMediaPlayer.isPlaying() && isContentLoaded) {
            mMediaPlayer.start();
            mIsStopped = false;
            mIsPaused = false;
            RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_PLAY);
            sendBroadcastEvent(COMMAND_PLAY);
        }
    }

    private void pausePlaying() {
        // Only an actually playing player is paused; otherwise flags, notification and broadcasts
        // stay unchanged.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsPaused = true;
            RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_PAUSE);
            sendBroadcastEvent(COMMAND_PAUSE);
        }
    }

    private void stopPlaying(boolean withNotification) {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // Reset runs whether or not audio was playing, returning the player to idle and dropping
        // any preparation in progress.
        mMediaPlayer.reset();
        mIsStopped = true;
        mIsPaused = false;
        isContentLoaded = false;
        sendBroadcastEvent(COMMAND_STOP);
        if(withNotification) {
            RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
        }
    }

    @Override
    public void onDestroy() {
        // Call-state listening is switched off only when the static manager was set, matching how
        // it was registered.
        if (manager != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // After release the player cannot be used again; a new service instance creates its own in
        // onCreate.
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        isContentLoaded = true;
        RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_PLAY);
        mIsStopped = false;
        mIsPaused = false;
        sendBroadcastEvent(COMMAND_PLAY);
    }

    /**
     * Example: playing, a call rings, so pauseForCall sets the flag and pauses; at idle the flag
     * is cleared and playback resumes. If the user had paused first, mIsPaused blocks the flag and
     * idle does not resume.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Marks that this listener, not the user, caused the current pause, so only such pauses
        // are resumed.
        private boolean pausedForPhoneCall = false;

        private void resumeAfterCall() {
            if (pausedForPhoneCall) {
                pausedForPhoneCall = false;
                if (mIsPaused) {
                    continuePlaying();
                }
            }
        }

        private void pauseForCall() {
            if (!pausedForPhoneCall && !mIsPaused) {
                if (!mIsStopped) {
                    pausedForPhoneCall = true;
                    pausePlaying();
                }
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        resumeAfterCall();
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        pauseForCall();
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        pauseForCall();
                    } catch (Exception e) {
                        // ignored
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mIsStopped = true;
        mIsPaused = false;
        isContentLoaded = false;
        sendBroadcastEvent(COMMAND_STOP);
        RadioLauncherUtils.generatePlayNotification(this, RadioLauncherUtils.STATE_STOP);
        return false;
    }

    public class MediaStreamingBinder extends Binder {
        public MediaStreamingService getService() {
            return MediaStreamingService.this;
        }
    }

    /**
     * Subclasses supply onPlay, onStop and onPause; they receive events only between register and
     * unregister.
     */
    public abstract static class MediaStreamingReceiver extends BroadcastReceiver {

        public static final String ACTION_MEDIA_STREAMING_EVENT =
                MediaStreamingService.class.getPackage().getName() + ".action_media_streaming_event";
        private final LocalBroadcastManager mLocalBroadcast;
        private Context mContext;


        public MediaStreamingReceiver(Context context) {
            mLocalBroadcast = LocalBroadcastManager.getInstance(context);
            mContext = context;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The context passed with each broadcast replaces the one from the constructor and is
            // used by getStatusAsync.
            mContext = context;
            // A missing command defaults to 0, which matches no case, so such broadcasts are
            // ignored.
            final int command = intent.getIntExtra(EXTRA_COMMAND, 0);
            final long id = intent.getLongExtra(EXTRA_ID, -1);
            switch (command) {
                case COMMAND_PLAY:
                    onPlay(id);
                    break;
                case COMMAND_STOP:
                    onStop(id);
                    break;
                case COMMAND_PAUSE:
                    onPause(id);
                    break;
            }
        }

        public abstract void onPlay(long id);

        public abstract void onStop(long id);

        public abstract void onPause(long id);

        public void register() {
            IntentFilter intentFilter = new IntentFilter(ACTION_MEDIA_STREAMING_EVENT);
            mLocalBroadcast.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            mLocalBroadcast.unregisterReceiver(this);
        }

        /**
         * The reply comes back as a PLAY, STOP or PAUSE broadcast, so register must be called
         * first to receive it.
         */
        public void getStatusAsync() {
            Intent intent = new Intent(mContext, MediaStreamingService.class);
            intent.putExtra(EXTRA_COMMAND, COMMAND_GET_STATUS);

            mContext.startService(intent);
        }
    }
}
