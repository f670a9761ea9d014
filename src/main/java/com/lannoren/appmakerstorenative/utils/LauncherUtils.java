/*
 * Builds the intents and status-bar notifications that lead the user back into the app: an intent
 * reopening MainActivity, a view intent for a URL, and a notification whose tap fires a supplied
 * intent. generateNotification reads a notification id from Prefs and posts the notification built
 * by getNotificationWithView under that id.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gcm.Prefs;

public class LauncherUtils {

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP makes Android reuse a MainActivity already on top of the task, delivering the
        // intent to its onNewIntent instead of stacking a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static Intent getLaunchIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        return i;
    }

    /**
     * Builds a notification with the default icon that plays the default sound.
     */
    protected static Notification getNotificationWithView(Context context, String message, String title, Intent action) {
        return getNotificationWithView(context, message, title, action, 0, false);
    }

    protected static Notification getNotificationWithView(Context context, String message, String title, Intent action, int smallIcon, boolean silent) {
        Log.i("LOG", "notification");
        int icon = smallIcon;
        // A smallIcon of 0 means no icon was given, so the launcher icon is used.
        if (smallIcon == 0) {
            icon = R.mipmap.ic_launcher;
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setTicker(title);
        builder.setContentText(message);
        builder.setContentTitle(title);
        builder.setSmallIcon(icon);
        if (!silent) {
            builder.setSound(soundUri);
        }
        builder.setAutoCancel(true);
        // Because the request code is 0 and the flag is FLAG_UPDATE_CURRENT, a new notification
        // whose intent matches an earlier one replaces that PendingIntent's extras, so older
        // notifications open with the newest extras; auto-cancel dismisses the notification on
        // tap.
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    public static void generateNotification(Context context, String message, String title, Intent action, boolean silent) {
        SharedPreferences prefs = Prefs.get(context);
        // The id is only read here, defaulting to 0, and posting again with the same id replaces
        // the visible notification instead of adding another.
        int notificationId = prefs.getInt("notificationID", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, getNotificationWithView(context, message, title, action, 0, silent));
    }

    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
    }

}
