package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.network.ApiSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    public final List<Intent> startedIntents = new ArrayList<>();

    public AppDriver() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ApiSpiceService service = Robolectric.setupService(ApiSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApiSpiceService.class), service.onBind(new Intent(app, ApiSpiceService.class)));
    }

    public Activity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForIdle();
        return activity();
    }

    /** Starts the app again, as after the user closed it. */
    public Activity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    public Activity activity() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            // an activity of the app was started: bring it up as Android would
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shadowOf(app).getNextStartedActivity();
                startedIntents.add(next);
                controller = Robolectric.buildActivity(type, next).setup();
                waitForIdle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return controller.get();
    }

    /** Runs the main looper while RoboSpice, Picasso and Glide work on their threads, until all is quiet. */
    public void waitForIdle() {
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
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

    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
    }

    /** The dialog in front of the activity, if one is showing: the only window a finger can reach then. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public List<View> visibleViews() {
        List<View> out = new ArrayList<>();
        collect(dialog() != null ? dialog().getWindow().getDecorView() : activity().getWindow().getDecorView(), out);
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

    public View findByText(String text) {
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

    public View findById(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View v : visibleViews()) {
            if (v.getId() == id) {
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

    /** The intents the app handed to other apps (browser, share, dialer) since the last call. */
    public List<Intent> takeOutsideIntents() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).peekNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            out.add(shadowOf(app).getNextStartedActivity());
        }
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
        }
    }

    public static StubServer startServer() {
        return StubServer.start(DATA_DIR);
    }
}
