package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import org.json.JSONObject;

/**
 * Stand-in for the InMobi SDK (not the real SDK): a banner view that shows the creative it is
 * given in a WebView and reports to its listener.
 */
public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private InMobiAdResponse ad;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Loads the given creative; bidInfo may name the buyer (null for InMobi's own demand). */
    public void load(String creativeId, String html, JSONObject bidInfo) {
        ad = new InMobiAdResponse(getContext(), placementId, creativeId, html, bidInfo);
        removeAllViews();
        addView(ad.webView);
        // Callbacks run inside load; the real SDK's load() fetches over the network and reports
        // later.
        if (listener != null) {
            listener.onAdFetchSuccessful(this, ad.metaInfo);
            listener.onAdLoadSucceeded(this, ad.metaInfo);
            listener.onAdDisplayed(this);
        }
    }

    public void click() {
        if (listener != null) {
            listener.onAdClicked(this, new java.util.HashMap<>());
        }
    }

    public void dismiss() {
        if (listener != null) {
            listener.onAdDismissed(this);
        }
    }
}
