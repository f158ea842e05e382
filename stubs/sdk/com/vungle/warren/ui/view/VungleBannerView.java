// Stand-in for the Vungle SDK: the view a banner ad plays in: a real WebView showing the ad's HTML, and the ad.
package com.vungle.warren.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vungle.warren.model.Advertisement;

public class VungleBannerView extends FrameLayout {
    private final Advertisement advertisement;
    private final WebView webView;

    public VungleBannerView(Context context, Advertisement advertisement, String html) {
        super(context);
        this.advertisement = advertisement;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        addView(webView);
    }
}
