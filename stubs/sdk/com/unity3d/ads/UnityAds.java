// Stand-in for the Unity Ads SDK (3.x API): loads the creative the caller gives into the web app's
// WebView and tells every registered listener when a placement is ready, starts and finishes.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import com.unity3d.services.core.webview.WebViewApp;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    private UnityAds() {
    }

    public static void initialize(Context context) {
        WebViewApp.create(context);
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /** Loads the creative html for placementId; the listeners hear onUnityAdsReady. */
    public static void load(String placementId, String html) {
        WebViewApp app = WebViewApp.getCurrentApp();
        if (app == null) {
            for (IUnityAdsListener l : listeners) l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, placementId);
            return;
        }
        app.getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        for (IUnityAdsListener l : listeners) l.onUnityAdsReady(placementId);
    }

    /**
     * This stub only tells the listeners onUnityAdsStart and opens nothing, unlike Unity Ads,
     * which shows the ad full screen.
     */
    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener l : listeners) l.onUnityAdsStart(placementId);
    }

    /** The user closes the ad after watching it to the end. */
    public static void close(String placementId) {
        for (IUnityAdsListener l : listeners) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
