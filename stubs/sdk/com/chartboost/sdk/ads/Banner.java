// Stand-in for the Chartboost SDK's banner: a view holding a real WebView that shows the ad's HTML.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private final WebView webView;

    public Banner(Context context, String html) {
        // Shows the given HTML at once. The real banner loads its ad from Chartboost.
        super(context);
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        addView(webView);
    }
}
