package com.lannoren.appmakerstorenative.gcm;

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

public class LauncherUtils
{
	public static final int ONGOING_NOTIFICATION = 1;
	public static final String PLAY_NOTIFICATION_ID = "playNotificationID";
	
	public static Intent getLaunchIntent(Context context)
	{	
		return new Intent(context, MainActivity.class);
	}
	
	public static Intent getLaunchIntent(Context context, String uri)
	{
		Intent launchIntent = new Intent(Intent.ACTION_VIEW);
		launchIntent.setData(Uri.parse(uri));
		return launchIntent;
	}
	
	/**
	 * Constructs generic notification 
	 * 
	 * @param context Activity context
	 * @param msg Message for notification 
	 * @param title Title for notification
	 * @param intent Intent than launches on click event
	 * 
	 * @return Built notification
	 */
	private static Notification getNotificationWithView(Context context, String msg, String title, Intent intent) {
		Log.i("LOG", "getnotificationWithView");
		// A zero icon selects the launcher icon, and false keeps the notification sound.
		return getNotificationWithView(context, msg, title, intent, 0, false);
	}
	
	private static Notification getNotificationWithView(Context context, String msg, String title, Intent intent, int iconSource, boolean flagSilent)
	{
		Log.i("LOG", "notification");
		int icon = R.mipmap.ic_launcher;		
		if (iconSource != 0) {
			icon = iconSource;
		}
		
		// Used only when flagSilent is false.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);	
		
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setTicker(title)
			        .setContentText(msg)
			        .setContentTitle(title)
			        .setSmallIcon(icon);
				
		if (!flagSilent) {
			mBuilder.setSound(alarmSound);
		}
		
		mBuilder.setAutoCancel(true);
		// FLAG_UPDATE_CURRENT with request code 0 makes every notification share one
		// PendingIntent, so tapping any of them opens the extras of the newest intent.
		mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		return mBuilder.build();
	}
	
	/**
	 * Notifies notification manager to add new notification with incremental ID
	 *
	 * @param context Activity context
	 * @param message Notification text
	 * @param title Title for notification
	 * @param intent Intent that launches on click event
	 */
	public static void generateNotification(Context context, String message, String title, Intent intent)
	{
        SharedPreferences prefs = Prefs.get(context);
        
        // Rotates through IDs 0 to 31, so at most 32 notifications show at once and the 33rd
        // replaces the oldest.
        int notificationId = prefs.getInt("notificationID", 0);
                
		NotificationManager notificationManager = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
		notificationManager.notify(notificationId, LauncherUtils.getNotificationWithView(context, message, title, intent));
		
		SharedPreferences.Editor editor = prefs.edit();
		
		notificationId = (notificationId + 1) % 32;
		
		editor.putInt("notificationID", notificationId);
		// commit() writes synchronously so the next call reads the advanced ID.
		editor.commit();
	}

}
