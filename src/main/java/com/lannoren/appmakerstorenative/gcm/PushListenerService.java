package com.lannoren.appmakerstorenative.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the push messages that Google Play services hands over and shows each as a
 * notification that opens the app.
 */
public class PushListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		LauncherUtils.generateNotification(this, data.getString("message"), data.getString("title"),
				LauncherUtils.getLaunchIntent(this));
	}
}
