package com.elmelia.ads.lw;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the ad library's example, shared by AdsLauncher and the tests: the device's
 * ANDROID_ID and Wi-Fi, starting AdsExampleActivity, bringing up the activities the library starts (and the
 * one below again when one finishes), the web engine's part (a loaded page reports its progress, a
 * tap on an ad's link navigates) and recording the screen.
 */
public class AdsHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<WebView> loaded = Collections.newSetFromMap(new IdentityHashMap<WebView, Boolean>());
    private final List<Intent> outside = new ArrayList<>();

    public AdsHost() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5a1b2c3d4");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // a fresh start of the app: the library resolves its configuration again
        LVDOAppResolverData.mPlistHashMap = null;
    }

    /** Starts the example with extras given as "name=value". */
    public AdsExampleActivity start(String... extras) {
        Intent intent = new Intent(app, AdsExampleActivity.class);
        for (String extra : extras) {
            intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        stack.push(Robolectric.buildActivity(AdsExampleActivity.class, intent).setup());
        run(300);
        return (AdsExampleActivity) stack.getLast().get();
    }

    /** The activity on top, after bringing up those started and closing those finished. */
    public Activity activity() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            try {
                stack.peek().pause().windowFocusChanged(false);
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().resume().windowFocusChanged(true);
        }
        return stack.peek().get();
    }

    /** Closes every activity, as when the app ends. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    /** Runs the main looper and the web engine for ms milliseconds of real time. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds (true) or ms pass (false). */
    public boolean runUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                run(200);
                return true;
            }
        }
        return false;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (View v : views(activity().getWindow().getDecorView(), false)) {
            ShadowWebView web = v instanceof WebView ? shadowOf((WebView) v) : null;
            if (web != null && (web.getLastLoadDataWithBaseURL() != null || web.getLastLoadedUrl() != null) && loaded.add((WebView) v)) {
                if (web.getWebChromeClient() != null) {
                    web.getWebChromeClient().onProgressChanged((WebView) v, 100);
                }
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The views under root: all, or the visible ones. */
    static List<View> views(View root, boolean visibleOnly) {
        List<View> out = new ArrayList<>();
        if (visibleOnly && !root.isShown()) {
            return out;
        }
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), visibleOnly));
            }
        }
        return out;
    }

    /** The HTML shown by a visible web view, or null. */
    public String shownHtml() {
        for (View v : views(activity().getWindow().getDecorView(), true)) {
            if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
                return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
            }
        }
        return null;
    }

    /** A finger on the link showing text in the ad on screen: the engine navigates to its href. */
    public void tapAd(String text) {
        for (View v : views(activity().getWindow().getDecorView(), true)) {
            ShadowWebView web = v instanceof WebView ? shadowOf((WebView) v) : null;
            if (web != null && web.getLastLoadDataWithBaseURL() != null) {
                Matcher link = Pattern.compile("<a href=\"([^\"]+)\">[^<]*" + Pattern.quote(text)).matcher(web.getLastLoadDataWithBaseURL().data);
                if (link.find()) {
                    web.getWebViewClient().shouldOverrideUrlLoading((WebView) v, link.group(1));
                    run(300);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no ad link " + text + " on screen");
    }

    public void tap(String text) {
        for (View v : views(activity().getWindow().getDecorView(), true)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                v.performClick();
                run(300);
                return;
            }
        }
        throw new IllegalArgumentException("nothing shows " + text);
    }

    public void back() {
        activity().onBackPressed();
        run(300);
    }

    /** The intents handed to other apps (the browser) since the last call. */
    public List<Intent> takeOutsideIntents() {
        activity();
        List<Intent> out = new ArrayList<>(outside);
        outside.clear();
        return out;
    }

    /** Writes name.png (the screen) and name.txt (the visible views, the web views' HTML, intents to other apps). */
    public void record(File dir, String name, List<Intent> intents) throws IOException {
        dir.mkdirs();
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter w = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            w.println("activity " + activity().getClass().getSimpleName());
            for (View v : views(decor, true)) {
                String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
                if (v instanceof WebView) {
                    ShadowWebView web = shadowOf((WebView) v);
                    text = web.getLastLoadDataWithBaseURL() != null ? " html: " + web.getLastLoadDataWithBaseURL().data
                            : " url: " + web.getLastLoadedUrl();
                }
                w.println(v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
            }
            for (Intent i : intents) {
                w.println("started outside: " + i);
            }
        }
    }
}
