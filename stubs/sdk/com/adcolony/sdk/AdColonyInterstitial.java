/*
 * show() hands itself to AdColonyInterstitialActivity through static fields and starts it in a new
 * task, whose onResume then fires onOpened; click() and close() only notify the listener.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AdColony SDK (not the real SDK): a full-screen ad that keeps its creative and
 * listener; show() opens AdColonyInterstitialActivity with the creative in a WebView.
 */
public class AdColonyInterstitial {
    private final Context context;
    private final AdColonyInterstitialListener listener;
    private final JSONObject info;
    public WebView webView;

    AdColonyInterstitial(Context context, String zoneId, String creativeId, String html, AdColonyInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
        try {
            info = new JSONObject().put("zone_id", zoneId)
                    .put("info", new JSONObject().put("metadata", new JSONObject().put("raw_ad_creative_id", creativeId)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("https://adcolony.example/", html, "text/html", "utf-8", null);
    }

    public void show() {
        AdColonyInterstitialActivity.showing = this;
        AdColonyInterstitialActivity.onShown = () -> listener.onOpened(this);
        context.startActivity(new Intent(context, AdColonyInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void click() {
        listener.onClicked(this);
    }

    public void close() {
        listener.onClosed(this);
    }
}
