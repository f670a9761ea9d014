/*
 * Runs a scripted session: each step is split at its first ':' into a verb and an argument, handed
 * to one AdsHost call, and then captured. The intents sent to other apps during the step are taken
 * before recording, so each dump lists only that step's. The server's request log is printed and
 * the server stopped in the finally block, also when a step throws.
 */
package com.elmelia.ads.lw;

import android.content.Intent;

import com.lannoren.appmakerstorenative.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lannoren.appmakerstorenative.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the stand-in server and the ad library's example (AdsExampleActivity), carries out the
 * steps in -Dsteps (separated by ';') and after each writes a screenshot and a dump into -Dout
 * (default target/ads). See README. Not a test: surefire runs it only when asked.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsLauncher {

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("out", "target/ads"));
        StubServer server = AppDriver.startServer();
        try {
            AdsHost host = new AdsHost();
            int n = 0;
            // The default shows a banner for demo-banner and then lets it run for 2000 ms.
            for (String step : System.getProperty("steps", "banner:demo-banner;wait").split(";")) {
                step = step.trim();
                String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
                // A step without ':' gets an empty argument; only the first ':' splits, so
                // 'tapad:a:b' taps the link showing 'a:b'.
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                switch (verb) {
                    case "banner":
                        String[] unitAndSize = arg.split(",");
                        // 'banner:demo-mraid,IAB_MRECT' starts unit demo-mraid at size IAB_MRECT;
                        // with no comma the size is BANNER.
                        host.start("adUnitId=" + unitAndSize[0], "adSize=" + (unitAndSize.length > 1 ? unitAndSize[1] : "BANNER"));
                        break;
                    case "xml":
                        host.start("xml=1");
                        break;
                    case "interstitial":
                        host.start("adUnitId=" + arg, "interstitial=1");
                        break;
                    case "wait":
                        host.run(arg.isEmpty() ? 2000 : Long.parseLong(arg));
                        break;
                    case "tapad":
                        host.tapAd(arg);
                        break;
                    case "tap":
                        host.tap(arg);
                        break;
                    case "back":
                        host.back();
                        break;
                    // Stop and load need the example on top with a banner, as adView is set only
                    // by the banner and xml starts.
                    case "stop":
                        ((AdsExampleActivity) host.activity()).adView.stopLoading();
                        break;
                    case "load":
                        ((AdsExampleActivity) host.activity()).adView.loadAd(new LVDOAdRequest());
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                List<Intent> outside = host.takeOutsideIntents();
                // The first step 'banner:demo-banner' is named '00-banner_demo_banner', each run
                // of other characters becoming one underscore.
                String name = String.format("%02d-%s", n++, step.replaceAll("[^A-Za-z0-9]+", "_"));
                host.record(out, name, outside);
                System.out.println("step " + name + ": " + host.activity().getClass().getSimpleName()
                        + " html=" + host.shownHtml() + " " + outside);
            }
        } finally {
            System.out.println("server received:");
            for (String r : server.requests()) {
                System.out.println("  " + r);
            }
            server.stop();
        }
    }
}
