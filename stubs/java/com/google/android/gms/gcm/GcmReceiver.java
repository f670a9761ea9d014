// Stand-in for Google Play services' GcmReceiver: takes the push message that Play services
// broadcasts (com.google.android.c2dm.intent.RECEIVE) and hands it to the app's listener service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent.getAction()).putExtras(intent).setPackage(context.getPackageName()));
    }
}
