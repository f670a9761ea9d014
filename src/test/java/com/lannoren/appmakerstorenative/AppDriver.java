package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationServices;
import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the launcher and the tests: it does what Android and the user would
 * do around the app (grant the manifest's permissions at install, bind RoboSpice's service, start
 * MainActivity, tap, type, wait) and records what the screen shows.
 */
public class AppDriver {

    public static final File DATA_DIR = new File("stubs/server/data");

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<? extends Activity> controller;
    private final List<Intent> handedOut = new ArrayList<>();
    /** The app's activities below the one on top, as Android keeps them. */
    private final ArrayDeque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /** Requests in RoboSpice's service, from every SpiceManager bound to it. */
    private final AtomicInteger serviceRequests = new AtomicInteger();
    /** The app's services that are running, by class name, as Android keeps one of each. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The app's activities started for a result, with the intent that started each. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    private int startIds;

    public AppDriver() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Google Play services, as the device has it
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // with no geofences yet, and no place known: a new device for each test
        LocationServices.resetDevice();
        // another app on the device that takes shared text
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.messenger";
        share.activityInfo.name = "com.example.messenger.ShareActivity";
        share.activityInfo.applicationInfo = new ApplicationInfo();
        share.activityInfo.applicationInfo.packageName = share.activityInfo.packageName;
        share.nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
        // location from GPS and from the network, as a phone has them
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the device's id, as every device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c0e1f2b4d6789");
        Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
        // the device's media player plays every stream it is given (it is told so here: Robolectric's
        // knows no media), an hour long, after 1.2 s of loading; a test may add an exception for a source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 1200));
        ApiSpiceService service = Robolectric.setupService(ApiSpiceService.class);
        service.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                serviceRequests.incrementAndGet();
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                serviceRequests.decrementAndGet();
            }
        });
        bindable(new ComponentName(app, ApiSpiceService.class), service.onBind(new Intent(app, ApiSpiceService.class)));
    }

    public Activity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForIdle();
        return activity();
    }

    /** Starts the app again, as after the user closed it. */
    public Activity restart() {
        controller.pause().stop().destroy();
        while (!below.isEmpty()) {
            below.pop().destroy();
        }
        return start();
    }

    /** The activity on top: a newly started one of the app is brought up, a finished one gives way to the one below. */
    public Activity activity() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            // an activity of the app was started: bring it up as Android would
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shadowOf(app).getNextStartedActivity();
                boolean wantsResult = startedForResult(next);
                below.push(controller.pause().stop());
                controller = Robolectric.buildActivity(type, next).setup();
                if (wantsResult) {
                    forResult.put(controller.get(), next);
                }
                waitForIdle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while (controller.get().isFinishing() && !below.isEmpty()) {
            Activity finished = controller.get();
            controller.pause().stop().destroy();
            controller = below.pop().restart().resume();
            Intent request = forResult.remove(finished);
            if (request != null) {
                // the activity below gets the result it asked for
                shadowOf(controller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            waitForIdle();
        }
        return controller.get();
    }

    /** Whether the app started that activity for a result (startActivityForResult with a request code). */
    private boolean startedForResult(Intent intent) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                return started.requestCode >= 0;
            }
        }
        return false;
    }

    /** Runs the main looper while RoboSpice, Picasso and Glide work on their threads, until all is quiet. */
    public void waitForIdle() {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | runServices() || requestsRunning();
            // the main looper's clock moves on with the real time, so frames and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** RoboSpice requests still running (a failing one is retried for seconds). */
    private boolean requestsRunning() {
        if (serviceRequests.get() > 0) {
            return true;
        }
        if (controller == null || !(controller.get() instanceof BaseAppActivity)) {
            return false;
        }
        AppSpiceManager manager = ((BaseAppActivity) controller.get()).getSpiceManager();
        return manager.isStarted() && manager.getRequestToLaunchCount() + manager.getPendingRequestCount() > 0;
    }

    /**
     * Does Android's part for the services the app started or stopped: one running instance of each,
     * created on its first start, handed each start's intent, destroyed when stopped or when it
     * stops itself. True when there was anything to do.
     */
    public boolean runServices() {
        boolean ran = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ran = true;
            String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
                // a running service can be bound, as on Android (PayPal's activities bind its service)
                bindable(new ComponentName(app, name), service.get().onBind(started));
            }
            service.withIntent(started).startCommand(0, ++startIds);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ran = true;
            ServiceController<? extends Service> service = services.remove(app.getPackageManager().resolveService(stopped, 0).serviceInfo.name);
            if (service != null) {
                try {
                    service.destroy();
                } catch (java.util.ConcurrentModificationException e) {
                    // PayPal's service throws this from onDestroy here, once its requests to PayPal
                    // (unreachable here) have failed; it is stopped all the same
                    System.err.println("service " + service.get().getClass().getName() + " on destroy: " + e);
                }
            }
        }
        return ran;
    }

    /** Every bind to that service, from any activity, gets its binder (Robolectric's plain setting holds one for all services). */
    private void bindable(ComponentName service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
    }

    /** Play services hands over a push message: its broadcast, then the service the receiver starts. */
    public void push(String title, String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", DeviceRegister.SENDER_ID).putExtra("title", title).putExtra("message", message));
        waitForIdle();
    }

    /** The phone's call state changes: ring (a call comes in), offhook (it is taken) or idle (it ends). */
    public void call(String state) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState("ring".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : "offhook".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
        waitForIdle();
    }

    /** The notifications shown, newest last. */
    public List<Notification> notifications() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getAllNotifications();
    }

    /** A finger on the button of that title in the notifications, or else on the notification of that title. */
    public void tapNotificationAction(String title) throws PendingIntent.CanceledException {
        for (Notification n : notifications()) {
            if (title.equalsIgnoreCase(String.valueOf(n.extras.get(Notification.EXTRA_TITLE))) && n.contentIntent != null) {
                n.contentIntent.send();
                waitForIdle();
                return;
            }
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                if (title.equalsIgnoreCase(String.valueOf(n.actions[i].title))) {
                    n.actions[i].actionIntent.send();
                    waitForIdle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no notification button " + title);
    }

    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
    }

    /** The device is at that place: its GPS, then its network location report a fix there. */
    public void moveTo(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            // the fixes come one after the other, each handed to the app in its turn
            waitForIdle();
        }
        // Play services sees the device there too, and fires the geofences it entered or left
        LocationServices.moveDeviceTo(latitude, longitude);
        waitForIdle();
    }

    /** The dialog in front of the activity, if one is showing: the only window a finger can reach then. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The visible views of the dialog in front, or else of every window: the activity and pop-ups. */
    public List<View> visibleViews() {
        activity();
        List<View> out = new ArrayList<>();
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), out);
            return out;
        }
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // the windows of this activity: its own and its pop-ups, not those of activities behind it
            View decor = activity().getWindow().getDecorView();
            IBinder token = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).token : null;
            if (root == decor || (token != null && (token == decor.getWindowToken() || token == decor.getApplicationWindowToken()))) {
                collect(root, out);
            }
        }
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        for (View v : visibleViews()) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private View findVisibleText(String text) {
        View contains = null;
        for (View v : visibleViews()) {
            if (v instanceof TextView) {
                String t = ((TextView) v).getText().toString();
                if (t.equalsIgnoreCase(text)) {
                    return v;
                }
                if (contains == null && t.toLowerCase().contains(text.toLowerCase())) {
                    contains = v;
                }
            }
        }
        return contains;
    }

    /** The visible view showing that text; lists on screen are scrolled to find it, as a finger would. */
    public View findByText(String text) {
        View found = findVisibleText(text);
        for (View v : visibleViews()) {
            if (found != null) {
                break;
            }
            if (v instanceof AbsListView) {
                AbsListView list = (AbsListView) v;
                for (int i = 0; i < list.getCount() && found == null; i++) {
                    list.setSelection(i);
                    waitForIdle();
                    found = findVisibleText(text);
                }
            }
        }
        return found;
    }

    /** The visible view with that id name, the app's or the platform's (android:id/list). */
    public View findById(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int platformId = app.getResources().getIdentifier(idName, "id", "android");
        for (View v : visibleViews()) {
            if (v.getId() != View.NO_ID && (v.getId() == id || v.getId() == platformId)) {
                return v;
            }
        }
        return null;
    }

    /** Taps a view as a finger would: the first clickable view from it upwards, or its row in a list. */
    public void tap(View view) {
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap on screen");
        }
        View v = view;
        while (v != null) {
            if (v.getParent() instanceof Spinner) {
                // a finger on a spinner opens its list
                ((Spinner) v.getParent()).performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        waitForIdle();
    }

    /** Types into the field with that id name, or else into the first one whose hint holds it. */
    public void type(String idName, String text) {
        EditText field = (EditText) findById(idName);
        for (View v : visibleViews()) {
            if (field == null && v instanceof EditText && String.valueOf(((EditText) v).getHint()).toLowerCase().contains(idName.toLowerCase())) {
                field = (EditText) v;
            }
        }
        field.setText(text);
        waitForIdle();
    }

    /** A finger swipes the pager on screen to its next page (left) or its previous one (right). */
    public void swipe(boolean left) {
        for (View v : visibleViews()) {
            if (v instanceof ViewPager) {
                ViewPager pager = (ViewPager) v;
                pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1), true);
                break;
            }
        }
        waitForIdle();
    }

    public void menu(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        shadowOf(activity()).clickMenuItem(id);
        waitForIdle();
    }

    public void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            activity().onBackPressed();
        }
        waitForIdle();
    }

    /** The camera app answers the app's last capture request: it writes a picture where asked and says OK. */
    public void takePicture() throws IOException {
        Intent capture = lastHandedOut(MediaStore.ACTION_IMAGE_CAPTURE);
        writePicture(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity()).receiveResult(capture, Activity.RESULT_OK, null);
        waitForIdle();
    }

    /** The gallery app answers the app's last pick with a picture of the device's. */
    public void pickPicture() throws IOException {
        Intent pick = lastHandedOut(Intent.ACTION_PICK);
        Uri picture = MediaStore.scanFile(app.getContentResolver(), new File(app.getExternalFilesDir(null), "picture.jpg"));
        writePicture(picture);
        shadowOf(activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitForIdle();
    }

    private Intent lastHandedOut(String action) {
        takeOutsideIntents();
        Intent last = null;
        for (Intent i : handedOut) {
            last = action.equals(i.getAction()) ? i : last;
        }
        return last;
    }

    /** Writes a picture into the media store's file behind that uri. */
    private void writePicture(Uri target) throws IOException {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3f51b5);
        Cursor media = app.getContentResolver().query(target, null, null, null, null);
        media.moveToFirst();
        try (OutputStream out = new FileOutputStream(media.getString(0))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        media.close();
    }

    /** The intents the app handed to other apps (browser, share, dialer, camera) since the last call. */
    public List<Intent> takeOutsideIntents() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).peekNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            out.add(shadowOf(app).getNextStartedActivity());
        }
        handedOut.addAll(out);
        return out;
    }

    /** Writes name.png (the screen) and name.txt (the visible views and outside intents). */
    public void record(File dir, String name, List<Intent> outside) throws IOException {
        dir.mkdirs();
        View decor = activity().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (dialog() != null) {
                View front = dialog().getWindow().getDecorView();
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.translate((decor.getWidth() - front.getWidth()) / 2f, (decor.getHeight() - front.getHeight()) / 2f);
                front.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            w.println("activity " + activity().getClass().getSimpleName() + " title=" + activity().getTitle()
                    + (dialog() != null ? ", in front: " + dialog().getClass().getSimpleName() : ""));
            for (View v : visibleViews()) {
                String id = "";
                if (v.getId() != View.NO_ID) {
                    try {
                        id = app.getResources().getResourceEntryName(v.getId());
                    } catch (RuntimeException e) {
                        id = String.valueOf(v.getId());
                    }
                }
                String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
                w.println(v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
            }
            for (Intent i : outside) {
                w.println("started outside: " + i + " " + i.getExtras());
            }
            if (ShadowToast.getLatestToast() != null) {
                w.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification n : notifications()) {
                List<CharSequence> buttons = new ArrayList<>();
                for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                    buttons.add(n.actions[i].title);
                }
                w.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                        + (buttons.isEmpty() ? "" : " " + buttons));
            }
        }
    }

    public static StubServer startServer() {
        return StubServer.start(DATA_DIR);
    }
}
