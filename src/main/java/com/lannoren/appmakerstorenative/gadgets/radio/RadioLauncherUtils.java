/*
 * Builds and updates the single ongoing notification for radio playback from the state codes
 * MediaStreamingService passes in. Loading shows an indeterminate progress bar, playing and paused
 * show pause or play plus stop actions that send service intents, and stop cancels the
 * notification. The notification id is kept in the preferences returned by getPrefs.
 */
package com.lannoren.appmakerstorenative.gadgets.radio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.LauncherUtils;

public class RadioLauncherUtils extends LauncherUtils {

    private static final String PLAY_NOTIFICATION_ID = "playNotificationID";
    /**
     * State codes passed in by MediaStreamingService; any other value keeps the play icon and
     * playing text and adds no actions.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAY = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_STOP = 4;

    public static void generatePlayNotification(Context context, int status) {
        SharedPreferences settings = getPrefs(context);
        // The id is read from and written back to preferences but never changed, so every state
        // replaces the same notification; 32 lies past the ids 0 to 31 of the other notifications.
        int notificationID = settings.getInt(PLAY_NOTIFICATION_ID, 32);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        int icon = android.R.drawable.ic_media_play;
        int msgId = R.string.notification_playing;

        // Intents are compared without their extras, so the distinct request codes 0 and 1 keep
        // the pause and stop PendingIntents apart; otherwise FLAG_CANCEL_CURRENT on one would
        // cancel the other.
        PendingIntent pendingPauseIntent = PendingIntent.getService(
                context, 0,
                MediaStreamingService.getPausePlayingIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingStopIntent = PendingIntent.getService(
                context, 1,
                MediaStreamingService.getStopPlayingIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        switch (status) {
            case STATE_LOADING:
                icon = android.R.drawable.stat_sys_download;
                msgId = R.string.notification_loading;
                // Zero maximum and zero progress with the indeterminate flag draw a running bar
                // without a value.
                builder.setProgress(0,0, true);
                break;

            case STATE_PLAY:
                icon = R.drawable.ic_media_play;
                msgId = R.string.notification_playing;
                builder.addAction(R.drawable.ic_media_pause,
                        context.getText(R.string.notification_radio_button_pause), pendingPauseIntent)
                        .addAction(R.drawable.ic_media_stop,
                        context.getText(R.string.notification_radio_button_stop), pendingStopIntent);
                break;

            case STATE_PAUSE:
                icon = R.drawable.ic_media_pause;
                msgId = R.string.notification_paused;
                // The play button also sends COMMAND_PAUSE, because the service treats that
                // command as a toggle and resumes when paused.
                builder.addAction(R.drawable.ic_media_play,
                        context.getText(R.string.notification_radio_button_play), pendingPauseIntent)
                        .addAction(R.drawable.ic_media_stop,
                        context.getText(R.string.notification_radio_button_stop), pendingStopIntent);
                break;

            case STATE_STOP:
                // Mark the Notification as ended
                nm.cancel(notificationID);
                // Returning here skips building and storing, so a stop only removes the
                // notification.
                return;


        }

        String message = context.getString(R.string.notification_radio_info);
        String title = context.getString(msgId);

        // Tapping the notification opens the app's launch intent from LauncherUtils; the ongoing
        // flag keeps it through "clear all".
        builder
                .setTicker(title)
                .setContentText(message)
                .setContentTitle(title)
                .setSmallIcon(icon)
                .setAutoCancel(false) //NOT removed when it is clicked
                .setOngoing(true) //NOT removed when "clear" is tapped
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        0,
                        LauncherUtils.getLaunchIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // Send the notification.
        nm.notify(notificationID, builder.build());

        //Store notificationID
        SharedPreferences.Editor editor = settings.edit();
        // Writes back the same id that was read, so later calls keep using it.
        editor.putInt(PLAY_NOTIFICATION_ID, notificationID);
        editor.apply();
    }

}
