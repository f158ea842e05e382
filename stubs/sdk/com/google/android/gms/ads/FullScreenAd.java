// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): the part every full-screen ad shares: it keeps its creative (HTML in a WebView, the ad server's JSON),
// its callback, and calls the callback when it shows, is clicked and closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final String html;
    private final JSONObject adData;
    final WebView webView;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(Context context, String adUnitId, String html, String adDataJson, ResponseInfo responseInfo) throws JSONException {
        this.adUnitId = adUnitId;
        this.html = html;
        this.adData = adDataJson != null ? new JSONObject(adDataJson) : null;
        this.responseInfo = responseInfo;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Starts AdActivity with this ad; once it is up, the callback hears the show and the impression. */
    public void show(Activity activity) {
        // This shows again on every call. The real ad shows only once and reports a repeat show to
        // onAdFailedToShowFullScreenContent.
        AdActivity.pendingAd = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    void showed() {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }
    }

    /** The user taps the ad. */
    public void clickAd() {
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdClicked();
    }

    void dismissed() {
        if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
