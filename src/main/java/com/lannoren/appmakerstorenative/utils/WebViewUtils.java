package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For WebViews that show an HTML text from the server inside a screen.
 */
public class WebViewUtils {
    /**
     * Transparent, so the screen's background shows through, and links open outside the app.
     */
    public static void tuneWebView(final Context context, WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    /**
     * Shows the HTML in the theme's text colour. loadDataWithBaseURL takes '#' and '%' in the text
     * as they are, where loadData would read them as URL syntax.
     */
    public static void loadData(WebView webView, String html) {
        String color = AppContentSettings.getInstance().isLight() ? "#000000" : "#ffffff";
        webView.loadDataWithBaseURL(null, "<html><body style=\"color:" + color + "\">" + html + "</body></html>",
                "text/html", "UTF-8", null);
    }
}
