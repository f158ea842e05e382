// Stand-in for the Unity Ads SDK: the web app that renders full-screen ads in one WebView.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebViewApp {
    private static WebViewApp currentApp;
    private final WebView webView;

    private WebViewApp(Context context) {
        webView = new WebView(context);
    }

    /** Creates the web app (UnityAds.initialize does this). */
    public static synchronized void create(Context context) {
        currentApp = new WebViewApp(context);
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public WebView getWebView() {
        return webView;
    }
}
