// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): the part both banner views share: a real WebView showing the ad's HTML, and the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private ResponseInfo responseInfo;
    private String html;
    private WebView webView;

    protected BaseAdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Loads the ad: html shown in a WebView inside this view; responseInfo names the serving adapter. */
    public void loadAd(String html, ResponseInfo responseInfo) {
        this.html = html;
        this.responseInfo = responseInfo;
        webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        removeAllViews();
        addView(webView);
        // Load and impression are reported together at once. The real SDK loads asynchronously and
        // reports the impression on view.
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    /** The user taps the ad: it opens its landing page over the app. */
    public void clickAd() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    /** The user returns from the landing page. */
    public void closeAd() {
        if (adListener != null) adListener.onAdClosed();
    }
}
