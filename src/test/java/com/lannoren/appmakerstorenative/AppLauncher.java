/*
 * Drives the app from the command line: it reads the steps from -Dsteps and the output folder from
 * -Dout, starts the server, and turns the step list into calls on an AppDriver. The server is
 * edited through serverStep. After each step that leaves the driver with a controller, it records
 * the screen under a numbered name and prints the visible texts and any intents started outside
 * the app. The finally block always prints every request the server received and stops it, even
 * when a step throws.
 */
package com.lannoren.appmakerstorenative;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the stand-in server and the app (MainActivity, as Android starts it), carries out the
 * steps given in -Dsteps (separated by ';'), and after each step writes a screenshot and a text
 * dump of the visible views into -Dout (default target/run). See README for the steps.
 * Not a test: surefire runs it only when asked with -Dtest=AppLauncher.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("out", "target/run"));
        String steps = System.getProperty("steps", "");
        StubServer server = AppDriver.startServer();
        try {
            AppDriver driver = new AppDriver();
            int n = 0;
            List<String> list = new ArrayList<>();
            // Steps are trimmed and empty ones dropped, so "start;;tap:Menu;" yields two steps.
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    list.add(step.trim());
                }
            }
            // When no "start" is given, one is inserted after the leading run of server and
            // network steps. For example, "server:ok;network:off;tap:Menu" becomes server:ok,
            // network:off, start, tap:Menu, so those settings are applied before the app first
            // loads.
            if (!list.contains("start")) {
                int first = 0;
                while (first < list.size() && (list.get(first).startsWith("server") || list.get(first).startsWith("network"))) {
                    first++;
                }
                list.add(first, "start");
            }
            for (String step : list) {
                // The verb is the text before the first colon, and the arg is everything after it,
                // including any later colons. A step without a colon gets an empty arg.
                String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                switch (verb) {
                    case "start":
                        driver.start();
                        break;
                    case "restart":
                        driver.restart();
                        break;
                    case "tap":
                        driver.tap(driver.findByText(arg));
                        break;
                    case "tapid":
                        driver.tap(driver.findById(arg));
                        break;
                    case "type":
                        // type:NAME=VALUE is split at the first '='. An arg without '=' makes
                        // substring(0, -1) throw and ends the run.
                        driver.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "swipe":
                        // Only "right" passes false. Any other arg, including none, passes true.
                        driver.swipe(!"right".equals(arg));
                        break;
                    case "menu":
                        driver.menu(arg);
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "wait":
                        // A bare "wait" sleeps 1000 ms, and "wait:300" sleeps 300 ms. It then
                        // waits for the driver to go idle.
                        Thread.sleep(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                        driver.waitForIdle();
                        break;
                    case "camera":
                        driver.takePicture();
                        break;
                    case "gallery":
                        driver.pickPicture();
                        break;
                    case "push":
                        // push:A|B is split at the first '|', so B may itself contain '|'.
                        driver.push(arg.substring(0, arg.indexOf('|')), arg.substring(arg.indexOf('|') + 1));
                        break;
                    case "location":
                        // The arg is two comma-separated numbers. Both are parsed as doubles, and
                        // anything after a second comma is ignored.
                        driver.moveTo(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                        break;
                    case "call":
                        driver.call(arg);
                        break;
                    case "notification":
                        driver.tapNotificationAction(arg);
                        break;
                    case "network":
                        // Only "network:off" turns the network off. Any other arg turns it on.
                        driver.setNetwork(!"off".equals(arg));
                        break;
                    case "server":
                        serverStep(server, arg);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                // With no controller, nothing is recorded and n does not advance, so the numbering
                // counts recorded steps only.
                if (driver.controller == null) {
                    continue;
                }
                List<Intent> outside = driver.takeOutsideIntents();
                // The counter is zero-padded and each run of non-alphanumerics becomes one
                // underscore. The fourth recorded step "tap:City guide" is named
                // "03-tap_City_guide".
                String name = String.format("%02d-%s", n++, step.replaceAll("[^A-Za-z0-9]+", "_"));
                driver.record(out, name, outside);
                System.out.println("step " + name + ": " + driver.visibleTexts());
                for (Intent i : outside) {
                    System.out.println("  started outside: " + i + " " + i.getExtras());
                }
            }
        } finally {
            System.out.println("server received:");
            for (String r : server.requests()) {
                System.out.println("  " + r);
            }
            server.stop();
        }
    }

    /** server:fail=STATUS,CODE,MESSAGE | server:ok | server:app.KEY=JSON | server:status.KEY=JSON (KEY a path: a.0.b) */
    private static void serverStep(StubServer server, String arg) {
        // The split limit of 3 keeps commas inside MESSAGE. For example,
        // "fail=403,app_blocked,Plan expired, sorry" gives the message "Plan expired, sorry".
        if (arg.startsWith("fail=")) {
            String[] p = arg.substring(5).split(",", 3);
            server.failContent(Integer.parseInt(p[0]), p[1], p[2]);
        } else if (arg.equals("ok")) {
            // Status 0 with null code and message clears a failure set earlier. MainActivityTest
            // relies on this to serve the content again.
            server.failContent(0, null, null);
        } else {
            // KEY may be a path into the document, as gadgets.12.items.0.quantity
            String[] path = arg.substring(arg.indexOf('.') + 1, arg.indexOf('=')).split("\\.");
            // Only the "app." prefix selects the app document. Every other prefix edits the status
            // document.
            JsonElement parent = arg.startsWith("app.") ? server.app() : server.status();
            // Walks every segment but the last, indexing arrays by number and objects by name. A
            // missing name yields null, and the next step throws.
            for (int i = 0; i < path.length - 1; i++) {
                parent = parent.isJsonArray() ? parent.getAsJsonArray().get(Integer.parseInt(path[i])) : parent.getAsJsonObject().get(path[i]);
            }
            // The last segment is set on an object, replacing any existing value. The value after
            // '=' must be valid JSON, so strings need quotes.
            parent.getAsJsonObject().add(path[path.length - 1], JsonParser.parseString(arg.substring(arg.indexOf('=') + 1)));
        }
    }
}
