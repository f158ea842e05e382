// Stand-in for the ironSource SDK's banner layout: a FrameLayout holding a real WebView that shows
// the ad's HTML, and the bid response the ad was served with.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;

public class IronSourceBannerLayout extends FrameLayout {
    private final String placementName;
    private BannerListener bannerListener;
    private WebView webView;
    private String serverResponse;

    public IronSourceBannerLayout(Context context, String placementName) {
        super(context);
        this.placementName = placementName;
    }

    /**
     * Loads an ad: the HTML goes into a WebView added to this layout, the serverResponse (the
     * ad server's answer, as text) is kept, the listener hears onBannerAdLoaded and the impression
     * listeners hear the impression for adNetwork.
     */
    public void loadAd(String html, String serverResponse, String adNetwork) {
        // The real layout is loaded through IronSource.loadBanner and fetches its ad; here the
        // caller passes the creative and callbacks run synchronously.
        this.serverResponse = serverResponse;
        webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        removeAllViews();
        addView(webView);
        if (bannerListener != null) {
            bannerListener.onBannerAdLoaded();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("adNetwork", adNetwork);
            data.put("adUnit", IronSource.AD_UNIT.BANNER.toString());
            data.put("placement", placementName);
        } catch (Exception ignored) {
        }
        IronSource.notifyImpression(new ImpressionData(data));
    }

    /** The user clicks the banner. */
    public void click() {
        if (bannerListener != null) {
            bannerListener.onBannerAdClicked();
        }
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void removeBannerListener() {
        this.bannerListener = null;
    }

    public String getPlacementName() {
        return placementName;
    }
}
