package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Launches a route to a point: the point goes to the navigation app as its destination.
 */
public class RouteActivity {

	public static void start(Context context, double longitude, double latitude) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
	}
}
