/*
 * Shows the app's top-level gadget list in a theme-specific layout, with a header of logo, photo
 * and rotating free banner, and a sliding booking banner panel. onCreateView builds the views and
 * starts only the gadget loader. That loader's result sets the adapter and starts the banner,
 * booking, app-status and stamp loaders, each handled by its own onLoadFinished branch. Stamps
 * with coordinates lead to a single location fix, and the listener sends a request for each stamp
 * in range; the first success opens the stamp gadget. The menu holds sharing, profile and logout,
 * shown according to the login token.
 */
package com.lannoren.appmakerstorenative.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.BaseAppActivity;
import com.lannoren.appmakerstorenative.BaseAppFragment;
import com.lannoren.appmakerstorenative.GadgetTransactionImpl;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ShowUserActivity;
import com.lannoren.appmakerstorenative.data.AppProvider;
import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.Banner;
import com.lannoren.appmakerstorenative.data.entity.Image;
import com.lannoren.appmakerstorenative.data.network.request.AppStatusRequest;
import com.lannoren.appmakerstorenative.data.network.request.AppStatusRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.CreateAndClearStampByTokenRequest;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingMainFragment;
import com.lannoren.appmakerstorenative.gadgets.stamp.StampRadius;
import com.lannoren.appmakerstorenative.gadgets.stamp.StampRequestListener;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection;
import com.lannoren.appmakerstorenative.utils.CustomShareProvider;
import com.lannoren.appmakerstorenative.utils.GadgetListAdapterLondon;
import com.lannoren.appmakerstorenative.utils.GadgetListAdapterNewYork;
import com.lannoren.appmakerstorenative.utils.ImageAndroidSize;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Receives cursor loads, item clicks from both the vertical ListView and the horizontal HListView,
 * and stamp request results. The hosting activity must implement
 * OnGadgetFragmentInteractionListener, which onAttach checks.
 */
public class GadgetListFragment extends BaseAppFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
        StampRequestListener.StampRequest {

    /**
     * Loader ids, each handled by its own branch in onCreateLoader and onLoadFinished. Only
     * LOADER_GADGETS is started directly; the other four start once the gadget list has loaded.
     */
    private static final int LOADER_GADGETS = 1;
    private static final int LOADER_FREE_BANNER = 2;
    private static final int LOADER_BOOKING_BANNER = 3;
    private static final int LOADER_APP_STATUS = 4;
    private static final int LOADER_STAMP = 5;
    /**
     * Request code for the system location settings screen; onActivityResult uses it to recheck
     * GPS after the user returns.
     */
    public static final int REQUEST_CODE_GPS_SETTINGS = 99;
    /**
     * Interval between free banner changes, and also the delay before the first change, so with
     * three banners each one is shown for this long in turn.
     */
    public final static int FREE_BANNER_DELAY_MILLIS = 2000;

    /**
     * Prefix of every share message; the default message appends the store listing address and the
     * package name.
     */
    public final static String SHARE_TEXT = "Check out this cool app! ";
    public final static String SHARE_ADDRESS = "https://play.google.com/store/apps/details?id=";
    public final static String HTTP_CYMAKER_COM = "http://sharehost.example/";
    public static final String APPIM = "appim/";

    /**
     * Hosting activity, cast in onAttach and cleared in onDetach, so taps after detach are dropped
     * by the null check in openGadget.
     */
    private OnGadgetFragmentInteractionListener mListener;
    /**
     * Options menu kept after onCreateOptionsMenu so onResume and logout can toggle the profile
     * and logout items; null until the menu is first created.
     */
    private Menu menu;
    /**
     * Share intent created with the menu and handed to the share provider; the app-status branch
     * may edit its text extra later.
     */
    private Intent shareIntent;

    /**
     * Activity captured in onViewCreated; the location listener and successRequest do nothing
     * while it is null.
     */
    private Context context;
    /**
     * Stamps that have coordinates, rebuilt on each stamp load and read by the location listener
     * to pick the ones within range.
     */
    private ArrayList<StampRadius> stampRadiusList;
    private LocationManager locationManager;
    /**
     * Last GPS prompt built; while it is non-null, getCoordinates(false) builds no other, so
     * repeated stamp loads do not stack prompts.
     */
    private AlertDialog alertDialog;
    /**
     * Set on the first successful stamp request so the stamp gadget opens only once, even when
     * several stamps report success.
     */
    private boolean stampGadgetOpened = false;

    /**
     * Handler and runnable driving the free banner rotation; each banner load replaces the pair.
     */
    private Handler handler;
    private IteratorImageBannerRunnable runnable;
    private HListView hListView;
    private ImageView imageViewFreeBanner;
    /**
     * Screen width in pixels, taken in onCreateView; FreeBannerBitmapTransformation scales every
     * banner to it.
     */
    private int screenWidth;
    /**
     * Read from resources on each banner load; tablets show the regular banner images, phones the
     * mobile ones.
     */
    private boolean tabletSize;
    private int backgroundColor;
    /**
     * Theme name, defaulting to theme4 when unset; theme3 selects the horizontal layout and every
     * other value the vertical list.
     */
    private String mobileTheme;

    private ListView listView;
    private ImageView imageViewLogo;
    private ImageView imageViewPhoto;
    private SlidingUpPanelLayout panelLayout;

    private ImageView imageViewBanner;
    private ImageView imageViewArrow;
    private HtmlTextView htmlTextViewBanner;
    private String bannerPhone;
    private Button buttonBannerPhone;

    /**
     * Receives the single location fix requested by getCoordinates or by the dialog's cancel
     * button; GPS and network may each deliver one, so the first cancels the other's request.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            if (context != null) {
                // The identity sent with stamp requests depends on app protection. Protected apps
                // send the login token and others send a device id as session id, leaving the
                // other value null.
                Cursor c = context.getContentResolver().query(AppProvider.contentUri("app_status"), new String[]{"protection"}, null, null, null);
                if (c.moveToFirst()) {
                    String token = null;
                    String sessionId = null;
                    boolean onlyLoginUsers;
                    if (1 == c.getInt(c.getColumnIndex("protection"))) {
                        token = DataStore.LoginUser.getToken();
                        onlyLoginUsers = true;
                    } else {
                        sessionId = AndroidIdDeviceParameter.generateAndroidId(context);
                        onlyLoginUsers = false;
                    }
                    if (stampRadiusList != null) {
                        ArrayList<StampRadius> stampGeoRequestArrayList = new ArrayList<>();
                        for (StampRadius stampRadius : stampRadiusList) {
                            // Builds a Location from the stamp's string coordinates so distanceTo
                            // can measure the gap in metres; the provider name is only a label.
                            Location checkLocation = new Location(context.getString(R.string.stamp));
                            checkLocation.setLatitude(Double.parseDouble(stampRadius.getLatitude()));
                            checkLocation.setLongitude(Double.parseDouble(stampRadius.getLongitude()));
                            float distance = location.distanceTo(checkLocation);
                            // Inclusive radius test in metres: with radius 100, a fix 80 m away is
                            // kept and one 120 m away is skipped.
                            if (distance <= stampRadius.getRadius()) {
                                stampGeoRequestArrayList.add(stampRadius);
                            }
                        }

                        StampRequestListener stampRequestListener;
                        // Sends one request per stamp in range, each with its own listener
                        // carrying the gadget id, so a success reports which gadget to open.
                        for (StampRadius stampRadius : stampGeoRequestArrayList) {
                            long gadgetId = stampRadius.getGadgetId();
                            CreateAndClearStampByTokenRequest request = new CreateAndClearStampByTokenRequest(context, token, sessionId, gadgetId, stampRadius.getId(), String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude()), onlyLoginUsers, false);
                            stampRequestListener = new StampRequestListener(GadgetListFragment.this, gadgetId);
                            ((BaseAppActivity) context).getSpiceManager().execute(request, stampRequestListener);
                        }
                    }
                }
                // Closed whether or not a row was found.
                c.close();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static GadgetListFragment newInstance() {
        return new GadgetListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add the share, profile and logout items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppContentSettings appContentSettings = AppContentSettings.getInstance();
        backgroundColor = AppContentSettings.getInstance().getBackgroundColor();
        mobileTheme = appContentSettings.getMobileTheme();
        // With no stored theme this falls back to theme4, which takes the default vertical list
        // branch below.
        if (mobileTheme == null) {
            mobileTheme = "theme4";
        }
        View view;
        switch (mobileTheme) {
            case "theme3":
                view = inflater.inflate(R.layout.fragment_gadget_list_new_york, container, false);
                // Theme3 shows gadgets in a horizontal HListView; its logo, photo and banner views
                // live in the layout itself, not in a list header.
                hListView = (HListView) view.findViewById(android.R.id.list);
                hListView.setOnItemClickListener(this);
                View linearLayoutHorizon = view.findViewById(R.id.horizont_layout);
                linearLayoutHorizon.setBackgroundColor(backgroundColor);
                break;

            default:
                view = inflater.inflate(R.layout.fragment_gadget_list, container, false);
                listView = (ListView) view.findViewById(android.R.id.list);
                listView.setOnItemClickListener(this);
                break;
        }
        // Header views are looked up only when something could fill them. Otherwise imageViewLogo,
        // imageViewPhoto and imageViewFreeBanner stay null, and the free banner branch neither
        // shows nor hides anything.
        boolean notEmptyLogo = !TextUtils.isEmpty(appContentSettings.getLogo().getOriginal());
        boolean notEmptyPhoto = !TextUtils.isEmpty(appContentSettings.getPhoto().getOriginal());
        boolean freeBanner = appContentSettings.isFreeBanner();
        if (notEmptyLogo || notEmptyPhoto || freeBanner) {
            switch (mobileTheme) {
                case "theme3":
                    imageViewLogo = (ImageView) view.findViewById(R.id.logo);
                    imageViewPhoto = (ImageView) view.findViewById(R.id.photo);
                    imageViewFreeBanner = (ImageView) view.findViewById(R.id.free_banner);

                    break;

                default:
                    LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_list_header, null);
                    imageViewLogo = (ImageView) linearLayout.findViewById(R.id.logo);
                    imageViewPhoto = (ImageView) linearLayout.findViewById(R.id.photo);
                    imageViewFreeBanner = (ImageView) linearLayout.findViewById(R.id.free_banner);
                    // Added as a non-selectable header before onLoadFinished sets the adapter, so
                    // it becomes the first row of the list.
                    listView.addHeaderView(linearLayout, listView, false);
                    break;
            }
        }

        // Logo and photo load after the header lookup; glideLoad touches the view only when the
        // image has a URL for this device's size.
        glideLoad(appContentSettings.getLogo(), imageViewLogo, true);
        glideLoad(appContentSettings.getPhoto(), imageViewPhoto, false);
        panelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // The booking panel starts hidden; the booking banner branch shows it only when the
        // banner_is_on_main setting is true.
        panelLayout.hidePane();
        imageViewBanner = (ImageView)view.findViewById(R.id.imageViewBanner);
        imageViewArrow = (ImageView)view.findViewById(R.id.imageArrow);
        htmlTextViewBanner = (HtmlTextView)view.findViewById(R.id.htmlTextViewBanner);
        buttonBannerPhone = (Button)view.findViewById(R.id.button);
        // Only the arrow drags the panel, and panelSlideListener switches its icon between up and
        // down.
        panelLayout.setDragView(imageViewArrow);
        panelLayout.setPanelSlideListener(panelSlideListener);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The x of the display size in pixels, kept for the banner transformation.
        screenWidth = size.x;
        // Only the gadget loader starts here; the others are chained from its onLoadFinished
        // branch.
        getLoaderManager().initLoader(LOADER_GADGETS, Bundle.EMPTY, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context is taken here rather than in onAttach, so location or stamp callbacks that
        // arrive before the view exists are ignored.
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only makes the profile and logout items visible again after returning logged in;
        // onOptionsItemSelected does the hiding on logout.
        if (menu != null && DataStore.LoginUser.getToken() != null) {
            menu.findItem(R.id.menu_item_user_logout).setVisible(true);
            menu.findItem(R.id.menu_item_profile).setVisible(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException if the activity does not implement the
            // listener.
            mListener = (OnGadgetFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // An unknown id leaves the loader null.
        CursorLoader loader = null;
        FragmentActivity activity = getActivity();
        switch (loaderId) {
            case LOADER_GADGETS:
                // Top-level (is_sub = 0) finished (is_finished = 1) gadgets ordered by position;
                // the London adapter's projection feeds both adapters.
                loader = new CursorLoader(activity, AppProvider.contentUri("gadget"),
                        GadgetListAdapterLondon.PROJECTION, "is_sub = ? AND is_finished = ?", new String[]{"0", "1"}, "position");
                break;
            case LOADER_FREE_BANNER:
                // Banner rows in _id order; the first row is the banner shown first.
                loader = new CursorLoader(activity, AppProvider.contentUri("banner_images"), null, null, null, "_id");
                break;
            case LOADER_BOOKING_BANNER:
                loader = new CursorLoader(activity, AppProvider.contentUri("key_value_saveable"), null, null, null, null);
                break;
            case LOADER_APP_STATUS:
                loader = new CursorLoader(activity, AppProvider.contentUri("app_status"), new String[]{"is_cy_domain", "viewuid"}, null, null, null);
                break;
            case LOADER_STAMP:
                // All stamp rows; onLoadFinished filters out rows without coordinates.
                loader = new CursorLoader(activity, AppProvider.contentUri("stamp_item"), null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case LOADER_GADGETS:
                int secondaryColor = AppContentSettings.getInstance().getSecondaryBackgroundColor();
                // A new adapter wraps each fresh cursor; the default list also uses the secondary
                // color for its dividers and selector.
                switch (mobileTheme) {
                    case "theme3":
                        GadgetListAdapterNewYork adapter = new GadgetListAdapterNewYork(getActivity(), cursor, backgroundColor);
                        hListView.setBackgroundColor(backgroundColor);
                        hListView.setAdapter(adapter);
                        break;

                    default:
                        GadgetListAdapterLondon adapterLondon = new GadgetListAdapterLondon(getActivity(), cursor, backgroundColor);
                        listView.setAdapter(adapterLondon);
                        ColorDrawable sectionColor = new ColorDrawable(secondaryColor);
                        listView.setDivider(sectionColor);
                        listView.setSelector(sectionColor);
                        break;
                }
                // The other loaders start only after the gadgets arrive. initLoader reuses a
                // loader that already has the same id, so a reload of the gadget list creates no
                // duplicates.
                getLoaderManager().initLoader(LOADER_FREE_BANNER, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_BOOKING_BANNER, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_APP_STATUS, Bundle.EMPTY, this);
                getLoaderManager().initLoader(LOADER_STAMP, Bundle.EMPTY, this);
                break;

            case LOADER_FREE_BANNER:
                // Needs at least one banner row and a free banner view. With rows but no banner
                // view the branch does nothing; with no rows the view is hidden.
                if (cursor.moveToFirst() && imageViewFreeBanner != null) {
                    tabletSize = getResources().getBoolean(R.bool.isTablet);
                    int size = cursor.getCount();
                    ArrayList<Banner> bannerArrayList = new ArrayList<>(size);

                    int mobileThumbIndex = cursor.getColumnIndex("mobile_image_thumb");
                    int mobileSmallIndex = cursor.getColumnIndex("mobile_image_small");
                    int mobileRegularIndex = cursor.getColumnIndex("mobile_image_regular");
                    int thumbIndex = cursor.getColumnIndex("image_thumb");
                    int smallIndex = cursor.getColumnIndex("image_small");
                    int regularIndex = cursor.getColumnIndex("image_regular");
                    int urlIndex = cursor.getColumnIndex("url");

                    // Copies every row into a Banner with both image sets, since the timed
                    // rotation needs the banners after this callback returns.
                    do {
                        Banner.BannerImage bannerImage = new Banner.BannerImage(cursor.getString(thumbIndex), cursor.getString(smallIndex), cursor.getString(regularIndex));
                        Banner.BannerImage mobileBannerImage = new Banner.BannerImage(cursor.getString(mobileThumbIndex), cursor.getString(mobileSmallIndex), cursor.getString(mobileRegularIndex));
                        Banner banner = new Banner(cursor.getString(urlIndex), bannerImage, mobileBannerImage);
                        bannerArrayList.add(banner);
                    } while (cursor.moveToNext());
                    imageViewFreeBanner.setVisibility(View.VISIBLE);
                    // The first banner is shown at once; the runnable's count starts at 1 so the
                    // rotation continues from the second.
                    Banner banner = bannerArrayList.get(0);
                    setImageAndUrl(banner);
                    // Stops any rotation from an earlier load so two runnables never take turns on
                    // the same view.
                    if (runnable != null) {
                        runnable.kill();
                    }
                    // A single banner stays static; only two or more start the timed rotation.
                    if (size > 1) {
                        handler = new Handler();
                        runnable = new IteratorImageBannerRunnable(bannerArrayList, size);
                        handler.postDelayed(runnable, GadgetListFragment.FREE_BANNER_DELAY_MILLIS);
                    }
                } else if (imageViewFreeBanner != null) {
                    imageViewFreeBanner.setVisibility(View.GONE);
                }
                break;

            case LOADER_BOOKING_BANNER:
                if (cursor.moveToFirst()) {

                    // Settings come from the key-value rows; banner_is_on_main decides whether the
                    // panel is shown expanded or hidden collapsed.
                    BookingMainFragment.BookingGetSettings bookingGetSettings = new BookingMainFragment.BookingGetSettings(cursor);
                    DataStore.KeyValueSaveable keyValueSaveable = bookingGetSettings.get("banner_is_on_main");
                    if (keyValueSaveable != null) {
                        try {
                            if (keyValueSaveable.getAsBoolean()) {
                                panelLayout.showPane();
                                panelLayout.expandPane();
                            } else {
                                panelLayout.hidePane();
                                panelLayout.collapsePane();
                            }

                            // If any of these keys is missing and get returns null, the
                            // NullPointerException is caught below, and the panel state already
                            // applied stays.
                            String bannerURL = bookingGetSettings.get("banner_url").getAsString();
                            String bannerText = bookingGetSettings.get("banner_text").getAsString();
                            bannerPhone = bookingGetSettings.get("banner_phone").getAsString();
                            // An empty URL skips the image load and keeps whatever the view
                            // already showed.
                            if(!bannerURL.equals("")) {
                                Glide.with(getActivity()).load(bannerURL).into(imageViewBanner);
                            }
                            htmlTextViewBanner.setHtmlFromString(bannerText, false);
                            buttonBannerPhone.setText(getString(R.string.phone) + " " + bannerPhone);
                            buttonBannerPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String phoneUri;
                                    // A leading plus is added when missing: 4412 becomes
                                    // tel:+4412, and +4412 stays tel:+4412.
                                    if(bannerPhone.startsWith("+")){
                                        phoneUri = "tel:"+ bannerPhone;
                                    }else {
                                        phoneUri = "tel:"+ "+" + bannerPhone;
                                    }
                                    // ACTION_VIEW on a tel URI opens the dialer with the number
                                    // filled in rather than placing the call.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(phoneUri));
                                    startActivity(intent);
                                }
                            });

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        panelLayout.hidePane();
                        panelLayout.collapsePane();
                    }
                } else {
                    // With no booking settings at all the panel is hidden, the same as when the
                    // banner_is_on_main key is missing.
                    panelLayout.hidePane();
                    panelLayout.collapsePane();
                }
                break;

            case LOADER_APP_STATUS:
                if (cursor.moveToFirst()) {

                    if ("http://apphost.example".equals(HTTP_CYMAKER_COM)) {
                        String viewUid = cursor.getString(cursor.getColumnIndex("viewuid"));
                        shareIntent.removeExtra(Intent.EXTRA_TEXT);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, GadgetListFragment.SHARE_TEXT + HTTP_CYMAKER_COM + GadgetListFragment.APPIM + viewUid);
                    }
                }
                break;

            case LOADER_STAMP:
                // Stamps are handled only when rows exist and a network connection is up, since
                // each match sends a network request.
                if (cursor.moveToFirst() && CheckInternetConnection.isConnect(getActivity())) {
                    boolean existGeoData = false;

                    stampRadiusList = new ArrayList<>(cursor.getCount());
                    int radiusIndex = cursor.getColumnIndex("radius");
                    int latitudeIndex = cursor.getColumnIndex("latitude");
                    int longitudeIndex = cursor.getColumnIndex("longitude");
                    int gadgetIdIndex = cursor.getColumnIndex("parent_id");
                    int idIndex = cursor.getColumnIndex("_id");
                    do {
                        String latitudeString = cursor.getString(latitudeIndex);
                        String longitudeString = cursor.getString(longitudeIndex);
                        // A stamp is kept only when both latitude and longitude are present; rows
                        // missing either are skipped.
                        if (latitudeString != null & longitudeString != null) {
                            existGeoData = true;
                            stampRadiusList.add(new StampRadius(cursor.getInt(radiusIndex),
                                    latitudeString,
                                    longitudeString,
                                    cursor.getInt(gadgetIdIndex),
                                    cursor.getInt(idIndex)
                            ));
                        }
                    } while (cursor.moveToNext());

                    // Location is requested only when at least one stamp can be matched by
                    // distance.
                    if (existGeoData) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        getCoordinates(false);
                    }
                }
                break;
        }
    }

    /**
     * afterSettings is true when called after the settings screen, and then the prompt is shown
     * again if GPS is still off. When false, from a stamp load, it prompts only if no prompt has
     * been built yet.
     */
    private void getCoordinates(boolean afterSettings) {
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (afterSettings) {
                    setAlertDialog();
                } else if (alertDialog == null) {
                    setAlertDialog();
                }
            } else {
                // With GPS on, one fix is requested from GPS and, if enabled, another from the
                // network provider; the listener uses whichever comes first.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                }
            }
        }
    }

    /**
     * Cancel falls back to a single network fix if that provider is on, and otherwise requests no
     * location; OK opens the location settings and waits for a result.
     */
    private void setAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(getString(R.string.setting))
                .setMessage(getString(R.string.now_gps_off_enable_it))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(callGPSSettingIntent, REQUEST_CODE_GPS_SETTINGS);
                    }
                });
        // Kept in the field so getCoordinates(false) knows a prompt was already shown.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GPS_SETTINGS:
                // The result code is ignored and the GPS state is checked directly; true makes the
                // prompt appear again if GPS is still off.
                getCoordinates(true);
                break;

            default:
                break;

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Picks the URL for this device's size key, formed as android_ plus the size from
     * ImageAndroidSize; does nothing when the image itself is null.
     */
    private void glideLoad(Image image, ImageView imageView, boolean isLogo) {
        if (image != null) {
            String url = image.getSize("android_" + ImageAndroidSize.getImageAndroidSize(getActivity()));
            if (url != null) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(url)
                        .into(imageView);
                ActionBar actionBar = getSupportActivity().getSupportActionBar();
                // A present logo replaces the action bar's title and home icon, and the bar's
                // background is made fully transparent.
                if (isLogo) {
                    if (actionBar != null) {
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayShowTitleEnabled(false);
                        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                    }
                }
            } else {
                // Without a logo URL, the activity's background view gets top padding equal to the
                // theme's action bar height.
                if (isLogo) {
                    View view = getActivity().findViewById(android.R.id.background);
                    TypedValue typedValue = new TypedValue();
                    getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
                    int[] attribute = new int[]{android.R.attr.actionBarSize};
                    int resource = typedValue.resourceId;

                    TypedArray typedArray = getActivity().obtainStyledAttributes(resource, attribute);
                    int height = typedArray.getDimensionPixelSize(0, -1);
                    view.setPadding(0, height, 0, 0);
                    typedArray.recycle();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gadget_list, menu);
        // The provider is the one declared on the share item; the default text is the prefix, the
        // store listing address and this package name.
        CustomShareProvider shareActionProvider = (CustomShareProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, GadgetListFragment.SHARE_TEXT + GadgetListFragment.SHARE_ADDRESS + getActivity().getPackageName());
        shareActionProvider.setShareIntent(shareIntent);
        MenuItem menuItem = menu.findItem(R.id.menu_item_profile);
        // Profile and logout are shown only while a login token exists.
        if (DataStore.LoginUser.getToken() != null) {
            menu.findItem(R.id.menu_item_user_logout).setVisible(true);
            menuItem.setVisible(true);
        }
        // Saved for onResume and logout, which toggle the same items.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_profile:
                // Without a token the profile item opens the login flow instead.
                if (DataStore.LoginUser.getToken() == null) {
                    ShowUserActivity.startWithLogin(getActivity());
                } else {
                    ShowUserActivity.startShowProfile(getActivity());
                }
                break;

            case R.id.menu_item_user_logout:
                // Logout clears the in-memory token, then writes a null token into the first
                // login_user row, or inserts a row with a null token when none exists.
                DataStore.LoginUser.setToken(null);
                Cursor c = getActivity().getContentResolver().query(AppProvider.contentUri("login_user"), null, null, null, null);
                ContentValues values = new ContentValues();
                values.put("token", (byte[]) null);

                if (c.moveToFirst()) {
                    String _id = c.getString(c.getColumnIndex("_id"));
                    getActivity().getContentResolver().update(AppProvider.contentUri("login_user"), values, "_id = ?", new String[]{_id});
                } else {
                    getActivity().getContentResolver().insert(AppProvider.contentUri("login_user"), values);
                }
                c.close();

                // When online, the app status request and its listener decide what follows; when
                // offline, the cached protection flag decides it here.
                if (CheckInternetConnection.isConnect(getActivity())) {
                    AppStatusRequest appStatusRequest = new AppStatusRequest(getActivity());
                    AppStatusRequestListener appStatusRequestListener = new AppStatusRequestListener(getActivity(), getFragmentManager());
                    getSpiceManager().execute(appStatusRequest, appStatusRequestListener);
                } else {
                    c = getActivity().getContentResolver().query(AppProvider.contentUri("app_status"), new String[]{"protection"}, null, null, null);
                    if (c.moveToFirst()) {
                        int protect = c.getInt(c.getColumnIndex("protection"));
                        // show the login screen only if login is needed to use the application
                        if (protect == 1) {
                            // Protected apps go straight to the login screen, which replaces the
                            // container's content.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container, LoginFragment.newInstance(GadgetListFragment.class.getCanonicalName(), null, false))
                                    .commit();
                        } else if (menu != null) {
                            menu.findItem(R.id.menu_item_user_logout).setVisible(false);
                            menu.findItem(R.id.menu_item_profile).setVisible(false);
                        }
                    } else if (menu != null) {
                        menu.findItem(R.id.menu_item_user_logout).setVisible(false);
                        menu.findItem(R.id.menu_item_profile).setVisible(false);
                    }
                    c.close();
                }
                break;
        }
        // Returns true for every item, so items not handled here are also reported as consumed.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both list widgets send taps to openGadget with the row view and id.
        openGadget(view, id);
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        openGadget(view, id);
    }

    private void openGadget(View view, long id) {
        String gadgetKey;
        // Reads the gadget key from the row's view holder; the cast expects both adapters to tag
        // rows with GadgetListAdapterLondon.ViewHolder. Views with no tag are ignored.
        GadgetListAdapterLondon.ViewHolder holder = (GadgetListAdapterLondon.ViewHolder) view.getTag();
        if (holder != null) {
            gadgetKey = holder.getGadgetKey();
            if (mListener != null) {
                mListener.onNewGadgetSelected(gadgetKey, id);
            }
        }
    }

    @Override
    public void successRequest(long gadgetId) {
        // Only the first success opens the stamp gadget; stampGadgetOpened is never reset here, so
        // later successes for any stamp are ignored for this fragment instance.
        if (context != null && !stampGadgetOpened) {
            stampGadgetOpened = true;
            GadgetTransactionImpl gadgetTransaction = new GadgetTransactionImpl((AppCompatActivity) context);
            gadgetTransaction.openGadget(context.getString(R.string.stamp), gadgetId, true);
        }
    }

    /**
     * Cycles the free banners by reposting itself. kill only sets a flag, so a run already posted
     * still fires but exits without reposting.
     */
    private class IteratorImageBannerRunnable implements Runnable {
        private ArrayList<Banner> bannerArrayList;
        private int size;
        private int count = 1;
        private boolean shutdown = false;

        private IteratorImageBannerRunnable(ArrayList<Banner> bannerArrayList, int size) {
            this.bannerArrayList = bannerArrayList;
            this.size = size;
        }

        @Override
        public void run() {
            if (!shutdown) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With three banners, count goes 1, 2, then wraps to 0, so runs show
                            // banners 1, 2, 0, 1 and so on after onLoadFinished showed banner 0.
                            if (count == size) {
                                count = 0;
                            }
                            Banner banner = bannerArrayList.get(count++);
                            setImageAndUrl(banner);
                        }
                    });
                    // Reposts only while the fragment has an activity, so once it is detached the
                    // rotation stops for good.
                    handler.postDelayed(this, FREE_BANNER_DELAY_MILLIS);
                }
            }
        }

        public void kill() {
            shutdown = true;
        }
    }

    private class FreeBannerBitmapTransformation extends BitmapTransformation {

        public FreeBannerBitmapTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Scales to the screen width and keeps the aspect ratio, ignoring outWidth and
            // outHeight: a 400 by 200 bitmap on a 1080 px wide screen becomes 1080 by 540.
            double aspectRatio = (double) toTransform.getHeight() / toTransform.getWidth();
            int newHeight = (int) (screenWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(toTransform, screenWidth, newHeight, false);
            // The source is not recycled here: when a new bitmap comes back, Glide itself puts the
            // source back into its bitmap pool for reuse, which must not get a recycled one.
            return result;
        }

        @Override
        public String getId() {
            // The class name is the cache id, so every banner shares one transformation key.
            return getClass().getCanonicalName();
        }
    }

    private void setImageAndUrl(Banner banner) {
        if (imageViewFreeBanner != null) {

            String urlImage;
            // Tablets use the regular size of the full images, phones the regular size of the
            // mobile images.
            if (tabletSize) {
                urlImage = banner.getImages().getRegular();
            } else {
                urlImage = banner.getMobileImages().getRegular();
            }
            Glide.with(getActivity()).load(urlImage).asBitmap()
                    .transform(new FreeBannerBitmapTransformation(getActivity()))
                    .into(imageViewFreeBanner);
            // Clickability is cleared first and set again only when this banner has a URL to open.
            imageViewFreeBanner.setClickable(false);
            final String url = banner.getUrl();
            if (!TextUtils.isEmpty(url)) {
                imageViewFreeBanner.setClickable(true);
                imageViewFreeBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Handles only collapse and expand: the arrow points up when the panel is collapsed and down
     * when it is expanded.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
            imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_up));

        }

        @Override
        public void onPanelExpanded(View panel) {
            imageViewArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));
        }

        @Override
        public void onPanelAnchored(View panel) {

        }
    };

}
