// Stand-in for the AppLovin SDK: the view that renders an AppLovin ad's HTML in a real WebView.
package com.applovin.adview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAd ad;
    private final WebView webView;

    public AppLovinAdView(Context context, AppLovinAd ad) {
        super(context);
        this.ad = ad;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView);
        webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
    }
}
