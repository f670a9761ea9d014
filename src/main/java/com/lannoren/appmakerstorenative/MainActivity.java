/*
 * Runs the app's main screen. onCreate always refetches app content, and that request's listener
 * can lock or unlock the app. Unless a lock fragment is shown, initViews reads the stored
 * app_content row, or waits for one to appear, and applies its theme, layout and background.
 * setViews then restarts the app_status loader, and onLoadFinished uses it to put either the login
 * screen or the gadget list into the container. The Google API client connects while the activity
 * is visible and sets up geofences on each connection. Gadget navigation is passed to
 * GadgetTransactionImpl.
 */
package com.lannoren.appmakerstorenative;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.AppStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.AppContentRequest;
import com.lannoren.appmakerstorenative.data.network.request.AppStatusRequest;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment;
import com.lannoren.appmakerstorenative.gadgets.poi.PoiGeofences;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.AppLocker;
import com.lannoren.appmakerstorenative.utils.CursorUtils;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.lannoren.appmakerstorenative.utils.TagLog;
import com.lannoren.appmakerstorenative.utils.ViewCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MainActivity extends BaseAppActivity implements
        OnGadgetFragmentInteractionListener, OnGadgetChildFragmentInteractionListener,
        LoaderManager.LoaderCallbacks<Cursor>, LoginSignUpFragment.StateFragment {

    public static final String TAG = "MainActivity";

    /**
     * Bundle key for currentFragment. onSaveInstanceState writes it only when the value is
     * non-empty, and onCreate reads it back.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Loader id for the app_status cursor. onCreateLoader and onLoadFinished act only on this id.
     */
    private static final int LOADER_APP_STATUS = 2;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. The connected instance
     * is handed to PoiGeofences.
     */
    private GoogleApiClient mGoogleApiClient;

    private GadgetTransactionImpl mGadgetTransactionImpl;

    /**
     * Kept in a field so the same Target object stays reachable while Picasso loads into it.
     */
    private BackgroundPicassoTarget target = new BackgroundPicassoTarget();

    /**
     * Assigned in setViews and null until app content has been applied. The background color and
     * image are drawn on this view.
     */
    private View mRootView;

    /**
     * Set by login fragments through setFragment. The value "registration" makes openLoginFragment
     * show sign-up directly.
     */
    private String currentFragment;

    /**
     * One-shot guards: each open method replaces the container at most once per activity instance,
     * even if the loader delivers again.
     */
    private boolean canOpenGadgetList = true;
    private boolean canOpenLogin = true;

    /**
     * True when the lock fragment was shown at creation. It is cleared by
     * AppContentRequestListener after that listener builds the views.
     */
    private boolean mIsAppLocked;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // ALWAYS_EXPIRED forces a network fetch instead of a cached result. The request starts
        // before the lock check, so a locked app can still be unlocked when it succeeds.
        getSpiceManager().execute(new AppContentRequest(this),
                AppContentRequest.CACHE_KEY, DurationInMillis.ALWAYS_EXPIRED,
                new AppContentRequestListener(MainActivity.this));

        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getString(CURRENT_FRAGMENT);
        }

        // When locked, the lock fragment already fills the container and the views are built
        // only once a later content request unlocks the app.
        mIsAppLocked = isAppLocked();

        this.mGadgetTransactionImpl = new GadgetTransactionImpl(this);

        // The client is built whether or not the app is locked, because onStart connects it
        // unconditionally.
        buildGoogleApiClient();

        if (!mIsAppLocked) {
            initViews();

            // The status is requested only on a fresh start, not when the activity is recreated
            // from saved state.
            if (savedInstanceState == null) {
                requestAppStatus();
            }
        }
    }

    private void requestAppStatus() {
        // Neither callback acts on the result; the screen is chosen from the app_status loader in
        // onLoadFinished instead.
        getSpiceManager().execute(new AppStatusRequest(this), new RequestListener<AppStatusResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(AppStatusResponse appStatusResponse) {
            }
        });
    }

    private void initViews() {
        // Loads the session token before any fragment is placed.
        DataStore.LoginUser.loadSessionTokenFromProvider(this.getContentResolver());

        // Limits the query to a single app_content row.
        final Uri appContentUri = AppProvider.contentUriWithLimit("app_content", 1);
        Cursor c = this.getContentResolver().query(appContentUri, null, null, null, null);
        // If a row is already stored it is applied at once. Otherwise a main-thread observer waits
        // for the first change to the row.
        if (c.moveToFirst()) {
            AppContentSettings.getInstance().setCursor(c);
            c.close();

            // setViews must run before calcColorAndSetBackground because it is what assigns
            // mRootView.
            this.setViews();
            this.calcColorAndSetBackground();
        } else {
            this.getContentResolver().registerContentObserver(appContentUri, false, new ContentObserver(new Handler(this.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);

                    Cursor c = MainActivity.this.getContentResolver().query(appContentUri, null, null, null, null);
                    AppContentSettings.getInstance().setCursor(c);
                    c.close();

                    MainActivity.this.setViews();
                    MainActivity.this.calcColorAndSetBackground();

                    // The observer unregisters itself so the views are rebuilt only on the first
                    // change.
                    MainActivity.this.getContentResolver().unregisterContentObserver(this);
                }
            });
        }
    }

    private boolean isAppLocked() {
        boolean appLocked = false;
        // A non-null fragment means the app is locked, and that fragment replaces the container.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        Fragment appLockFragment = AppLocker.checkIfAppLockedAndGetLockFragment(this);
        if (appLockFragment != null) {
            appLocked = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, appLockFragment)
                    .commitAllowingStateLoss();
        }

        return appLocked;
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Returns true only when Play Services reports SUCCESS. A recoverable error shows a dialog
        // and any other error is logged; both return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                TagLog.i(this, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i(TAG, "Connected to GoogleApiClient");
                        // Geofences are set up again on every connection, including reconnects
                        // after onStart.
                        PoiGeofences.initGeofences(MainActivity.this, mGoogleApiClient);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.i(TAG, "Connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (checkPlayServices()) {
            // Background registration starts only when no registration id is stored.
            String regId = DeviceRegister.getRegistrationId(this);

            if (regId.isEmpty()) {
                DeviceRegister.registerInBackground(this);
            }
        } else {
            TagLog.i(this, "No valid Google Play Services APK found.");
        }
    }

    @Override
    public void onNewGadgetSelected(String gadgetName, long gadgetId) {
        mGadgetTransactionImpl.onNewGadgetSelected(gadgetName, gadgetId);
    }

    @Override
    public void onGadgetChildSelected(Class<? extends Fragment> destinationFragment,
                                      Bundle arguments, boolean isAddToBackStack) {
        mGadgetTransactionImpl.onGadgetChildSelected(destinationFragment, arguments, isAddToBackStack);
    }

    private void calcColorAndSetBackground() {
        // Requires mRootView to be set. The plain color is applied first, so it shows until the
        // image arrives or if the image fails.
        AppContentSettings appContentSettings = AppContentSettings.getInstance();

        int backgroundColor = appContentSettings.getBackgroundColor();
        mRootView.setBackgroundColor(backgroundColor);

        Image backgroundImage = appContentSettings.getBackgroundImage(this);
        TagLog.d(this, "backgroundImage: " + backgroundImage);
        picassoLoadBackground(backgroundImage);
    }

    private void setViews() {
        AppContentSettings appContentSettings = AppContentSettings.getInstance();
        // The theme is set before setContentView so the inflated layout uses it. This replaces the
        // layout inflated in onCreate.
        this.setTheme(appContentSettings.getCurrentTheme());

        this.setContentView(R.layout.activity_main);
        mRootView = this.findViewById(android.R.id.background);
        // restartLoader rather than initLoader, so each rebuild of the views queries a fresh
        // app_status cursor.
        this.getSupportLoaderManager().restartLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
    }

    private void picassoLoadBackground(final Image backgroundImage) {
        if (backgroundImage != null) {
            TagLog.d(this, "picassoLoadBackground");
            // The image size is chosen by combining the Android column prefix with this device's
            // size bucket.
            final String imageUrl = backgroundImage.getSize(Image.COLUMN_PREFIX_ANDROID + ImageAndroidSize.getImageAndroidSize(this));


            // Loading waits for layout so the view's measured width and height are available for
            // resize. The listener removes itself first, so each call loads only once.
            ViewTreeObserver vto = mRootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // API 16 and later use removeOnGlobalLayoutListener, older versions use
                        // the earlier method name, and a NoSuchMethodError is only logged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }

                    TagLog.d(MainActivity.this, "OnGlobalLayoutListener, image " + imageUrl);
                    // Picasso requires resize when centerCrop is used, so the image is scaled to
                    // fill the root view's measured size.
                    Picasso.with(MainActivity.this)
                            .load(imageUrl)
                            .centerCrop()
                            .resize(mRootView.getMeasuredWidth(), mRootView.getMeasuredHeight())
                            .into(target);
                }
            });
        }
    }

    @Override
    public void setFragment(String fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than LOADER_APP_STATUS.
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case LOADER_APP_STATUS:
                cursorLoader = new CursorLoader(this,
                        AppProvider.contentUri("app_status"),
                        null, null, null, null);
                break;

            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_APP_STATUS:
                // An empty status cursor means no protection is known, so the gadget list opens.
                if (cursor.moveToFirst()) {
                    int protection = CursorUtils.getInt(cursor, "protection");
                    // Example: with protection 1 and can_register 1, a login_user row whose token
                    // is "" opens the login screen with sign-up allowed. A non-empty token is
                    // stored in DataStore and the gadget list opens. Any protection value other
                    // than 1 skips login entirely.
                    if (protection == 1) {
                        boolean canRegister = CursorUtils.getInt(cursor, "can_register") == 1;
                        Cursor cursorLogin = this.getContentResolver().query(AppProvider.contentUri("login_user"),
                                null, null, null, null);

                        if (cursorLogin.moveToFirst()) {
                            String token = cursorLogin.getString(cursorLogin.getColumnIndex("token"));

                            if (TextUtils.isEmpty(token)) {
                                this.openLoginFragment(canRegister);
                            } else {
                                DataStore.LoginUser.setToken(token);
                                this.openGadgetListFragment();
                            }
                        } else {
                            this.openLoginFragment(canRegister);
                        }
                        cursorLogin.close();
                    } else {
                        this.openGadgetListFragment();
                    }

                    // The PayPal client id is stored whenever a status row exists, whatever the
                    // protection setting.
                    String paypalClientId = CursorUtils.getString(cursor, "paypal_client_id");
                    AppContentSettings.getInstance().setPaypalClientId(paypalClientId);
                } else {
                    this.openGadgetListFragment();
                }
                return;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void openLoginFragment(boolean canRegister) {
        if (canOpenLogin) {
            canOpenLogin = false;
            // For example, after recreation with currentFragment equal to "registration", the
            // login screen opens directly on sign-up.
            boolean openSignUpImmediately = false;
            if (this.currentFragment != null) {
                openSignUpImmediately = "registration".equals(this.currentFragment);
            }

            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginFragment
                            .newInstance(GadgetListFragment.class.getCanonicalName(),
                                    null, canRegister, openSignUpImmediately))
                    .commitAllowingStateLoss();
        }
    }

    private void openGadgetListFragment() {
        if (canOpenGadgetList) {
            canOpenGadgetList = false;
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GadgetListFragment.newInstance())
                    .commitAllowingStateLoss();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty name is saved, so a missing key on restore leaves currentFragment null.
        if (this.currentFragment != null && !TextUtils.isEmpty(this.currentFragment)) {
            outState.putString(CURRENT_FRAGMENT, this.currentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the downloaded background bitmap to mRootView, using tile modes taken from the
     * alignment settings.
     */
    private class BackgroundPicassoTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The load is ignored if there is no root view to draw on.
            if (mRootView != null) {
                TagLog.d(MainActivity.this, "Image load finished. " + bitmap.toString());
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                AppContentSettings appContentSettings = AppContentSettings.getInstance();

                // The horizontal alignment sets the X tile mode and the vertical alignment sets
                // the Y tile mode.
                drawable.setTileModeXY(
                        getShaderTileMode(appContentSettings.getHorizontalAlign()),
                        getShaderTileMode(appContentSettings.getVerticalAlign()));

                drawable.setGravity(getGravity(
                        appContentSettings.getVerticalAlign(),
                        appContentSettings.getHorizontalAlign()));

                ViewCompat.setBackground(mRootView, drawable);
            }
        }

        @Override
        public int hashCode() {
            return mRootView.hashCode();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

            TagLog.d(MainActivity.this, "Image load failed. ");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        /**
         * Example: alignment 1 or 3 gives REPEAT, and 2 or any other value gives CLAMP.
         */
        private Shader.TileMode getShaderTileMode(int alignType) {
            Shader.TileMode result;
            switch (alignType) {
                case 1:
                    result = Shader.TileMode.REPEAT;
                    break;

                case 3:
                    result = Shader.TileMode.REPEAT;
                    break;

                default:
                    result = Shader.TileMode.CLAMP;
                    break;
            }
            return result;
        }

        // No gravity is applied to the background drawable.
        private int getGravity(int verticalAlign, int horizontalAlign) {
            return 0;
        }
    }


    /**
     * A static class that reaches the activity through getActivity, which can return null if the
     * activity is gone.
     */
    private static final class AppContentRequestListener extends BaseErrorRequestListener<AppContent> {

        public AppContentRequestListener(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onRequestFailure(int code, ErrorResponse errorResponse) {
            MainActivity activity = (MainActivity) getActivity();
            // An "app_blocked" error records the lock through AppLocker even when the activity is
            // gone. It shows the lock fragment only if the activity still exists.
            if ("app_blocked".equals(errorResponse.error.code)) {
                AppLocker.lockApp(activity);
                if (activity != null) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, AppLocker.getLockFragment())
                            .commitAllowingStateLoss();
                }
            } else {
                // Any other error code is shown to the user as a long Snackbar.
                if (activity != null) {
                    // mRootView is null until content has been applied, so the message goes to
                    // the container, which exists from onCreate on.
                    Snackbar.make(activity.findViewById(R.id.container), errorResponse.error.message, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        public void onRequestSuccess(AppContent result) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // A successful fetch always clears the lock. Views are built and the status is
                // requested only if this activity started locked, and clearing the flag stops
                // later successes from rebuilding them.
                AppLocker.unlockApp(activity);
                if (activity.mIsAppLocked) {
                    activity.initViews();
                    activity.requestAppStatus();
                    activity.mIsAppLocked = false;
                }
            }
        }
    }
}
