package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register the device ID with the server, as well as send location updates to the server. 
 */
public class DeviceRegister {
	public static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
	public static final String SENDER_ID =  "sender@mail.example";
	private static final String TAG = "DeviceRegistrar";
	public static final String SERVICE_URL = "https://api.example";

	public static final String STATUS_EXTRA = "Status";

	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = REGISTERED_STATUS + 1;
	public static final int UNREGISTERED_STATUS = REGISTERED_STATUS + 2;
	public static final int ERROR_STATUS = REGISTERED_STATUS + 3;
	
	/**
	 * String.format in getC2DMUrl fills the api key into a %s placeholder; these paths hold none,
	 * so they pass through unchanged.
	 */
	private static final String REGISTER_PATH = "https://api.example/pm_api/c2dm_registration";
	private static final String UNREGISTER_PATH = "https://api.example/pm_api/c2dm_unregistration";
	private static final String LOCATION_PATH = "https://api.example/pm_api/positions_c2dm/";
	private static JSONRPCClient mHttpClient;
	private static String mHttpClientEndPoint;

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	/**
	 * Register this device/phone number with the server.  
	 * 
	 * @return true when the server took the registration
	 */
	private static boolean registerWithServer(final Context context, String deviceRegistrationID) {
		try {
			// Reaches this call only when the request throws nothing; a null result would fail on
			// toString here, and that exception is not one of the two caught below.
			JSONObject res = makeRequest(context, deviceRegistrationID, getC2DMUrl(context, REGISTER_PATH));

			Log.d(TAG, "registerWithServer null resp: " + res.toString());
			return true;
		} catch (JSONRPCException e) {
			e.printStackTrace();
			Log.w(TAG, "Registration error " + e.getMessage());
		} catch (JSONException e) {
			Log.w(TAG, "Registration JSON error " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unregister this device/phone number from the server.  
	 */
	private static void unregisterWithServer(final Context context, final String deviceRegistrationID) {
		
		// Since this is on the main thread, kick off a thread to do this 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");

				try {
					// Runs on its own thread because the JSON-RPC call blocks for up to the
					// connection and socket timeouts.
					JSONObject res = makeRequest(context, deviceRegistrationID, getC2DMUrl(context, UNREGISTER_PATH));
					
					if (res == null) {
						Log.w(TAG, "Unregistration error");
					}
					
				} catch (Exception e) {
					Log.w(TAG, "Unregistration error " + e.getMessage());
				} finally {
					// The finally block always reports UNREGISTERED_STATUS, so the broadcast
					// cannot tell a failed request from a successful one.
					SharedPreferences settings = Prefs.get(context);
					SharedPreferences.Editor editor = settings.edit();
					
					// Remove the stored registration ID whether unregistration succeeds or fails
					editor.remove(PROPERTY_REG_ID);
					editor.apply();
					
					updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
				}	

				context.sendBroadcast(updateUIIntent);
			}
		}).start();
	}
	
	/**
	 * Gets the device's registration ID from persistent storage or returns an empty string if absent.
	 * 
	 * @param context  application's context.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences settings = Prefs.get(context);
		String registrationId = settings.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			// Both the missing and the stale case return "", so callers test isEmpty() rather than
			// null.
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear registration ID
			// since
			// the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = settings.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);

			int currentVersion = getAppVersion(context);

			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				registrationId = "";
			}
		}

		return registrationId;
	}
	
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package name should always resolve, so this is escalated to an unchecked
			// exception rather than handled.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);

					// Blocking network call, which is why it runs in doInBackground.
					String regId = gcm.register(SENDER_ID);

					// The ID is saved only when the server took it, so after a failed server call
					// the next getRegistrationId still returns "" and the next start registers again.
					if (registerWithServer(context, regId)) {
						// An IOException from register skips both the server call and the save, so
						// the next getRegistrationId still returns "".
						storeRegistrationId(context, regId);
					}

				} catch (IOException ex) {
				}
				return null;
			}
		}.execute(null, null, null);
	}

	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = Prefs.get(context);

		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(PROPERTY_REG_ID, regId);
		// Storing the version next to the ID lets getRegistrationId drop the ID after an app
		// update.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

		editor.apply();
	}
	
	/**
	 * Send this device's location to the server.  
	 */
	public static void sendPosition(final Context context, final Double lon, final Double lat) {
		// Since this is on the main thread, kick off a thread to do this 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");

				try {
					SharedPreferences settings = Prefs.get(context);
					final String deviceRegistrationID = settings.getString(PROPERTY_REG_ID, null);
					if (deviceRegistrationID == null) {
						// Unable to send the msg to server, since we haven't proceed server registration yet
						throw new IllegalStateException("Device haven't proceed server registration yet");
					}
					
					// lon and lat are unboxed Doubles; a null argument throws here and is not one
					// of the caught exceptions.
					JSONObject res = makePositionRequest(context, deviceRegistrationID, lon.toString(), lat.toString());

					if (res != null) {
						updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
						Log.i(TAG, res.getString("message"));
						Log.d(TAG, "responce: " + res.toString());
					} else {
						Log.e(TAG, "Send position error");
						updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
					}
					
				} catch (JSONRPCException e) {
					e.printStackTrace();
					Log.e(TAG, "Send position error " + e.getMessage());
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e(TAG, "Send position error " + e.getMessage());
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
				} catch (JSONException e) {
					Log.e(TAG, "Send position JSON error " + e.getMessage());
					e.printStackTrace();
					// A JSON error returns early, so no UPDATE_UI broadcast is sent for it.
					return;
				}
				context.sendBroadcast(updateUIIntent);
			}
		}).start();
	}
	
	private static JSONObject makeRequest(Context context, String deviceRegistrationID, String urlPath) 
			throws JSONRPCException, JSONException {
		JSONObject params = new JSONObject();

		params.put("registration_id", deviceRegistrationID);
		params.put("viewuid", context.getString(R.string.api_key));
		
		String deviceId = AndroidIdDeviceParameter.generateAndroidId(context);
		
		if (deviceId != null) {
			params.put("udid", deviceId);
		}

		maybeCreateHttpClient(urlPath);
		return mHttpClient.callJSONObject("register", params);
	}
	
	private static JSONObject makePositionRequest(Context context, String deviceRegistrationID, final String lon, final String lat)
			throws JSONRPCException, JSONException {
		JSONObject params = new JSONObject();

		params.put("registration_id", deviceRegistrationID);
		params.put("latitude", lat);
		params.put("longitude", lon);

		String deviceId = AndroidIdDeviceParameter.generateAndroidId(context);
		
		if (deviceId != null) {
			params.put("udid", deviceId);
		}
		
		// A fresh client per call, leaving the shared mHttpClient to the register and unregister
		// endpoints.
		final JSONRPCClient httpClient = JSONRPCClient.create(LOCATION_PATH, JSONRPCParams.Versions.VERSION_2);
		httpClient.setConnectionTimeout(REGISTRATION_TIMEOUT);
		httpClient.setSoTimeout(REGISTRATION_TIMEOUT);
		
		return httpClient.callJSONObject("new_position", params);
	}
	
	// Lazily creates the shared client on first use, and again when another endpoint is asked for
	private static void maybeCreateHttpClient(String serviceEndPoint) {
		// The client is bound to the endpoint it was created for, so the unregister path gets
		// its own client rather than reaching the register URL.
		if (mHttpClient == null || !serviceEndPoint.equals(mHttpClientEndPoint)) {
			mHttpClientEndPoint = serviceEndPoint;
			mHttpClient = JSONRPCClient.create(serviceEndPoint, JSONRPCParams.Versions.VERSION_2);
			mHttpClient.setConnectionTimeout(REGISTRATION_TIMEOUT);
			mHttpClient.setSoTimeout(REGISTRATION_TIMEOUT);
		}
	}
	
	private static String getC2DMUrl(Context context, String path) {
		return String.format(path, context.getString(R.string.api_key));
	}
}
