// Stand-in for the Unity Ads SDK: a banner view showing the creative the caller gives it in a real
// WebView and telling its listener.
package com.unity3d.services.banners;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Loads the creative html into a WebView inside this view; the listener hears onBannerLoaded. */
    public void load(String html) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        removeAllViews();
        addView(webView);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        if (listener != null) listener.onBannerLoaded(this);
    }

    /** The user taps the banner; the listener hears onBannerClick. */
    public void click() {
        if (listener != null) listener.onBannerClick(this);
    }
}
