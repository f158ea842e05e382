package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

/**
 * Stand-in for the Fyber Inneractive SDK (not the real SDK): an ad spot. It loads the markup it is
 * given (HTML shown in a WebView, or a VAST tag for video) with the response's extras
 * (cid, resId, adType, unitType, ...).
 */
public class InneractiveAdSpot {
    private final String requestedSpotId;
    private AdContent adContent;
    private InneractiveFullscreenUnitController unitController;
    public WebView webView;

    public InneractiveAdSpot(String requestedSpotId) {
        this.requestedSpotId = requestedSpotId;
        InneractiveAdSpotManager.get().spots.put(requestedSpotId + "#" + System.identityHashCode(this), this);
    }

    /**
     * The markup comes from the caller. The real spot requests its ad itself.
     */
    public void load(Context context, Map<String, String> extras, String markup, boolean video, boolean fullscreen) {
        adContent = new AdContent(extras, markup, video);
        if (fullscreen) {
            unitController = new InneractiveFullscreenUnitController(requestedSpotId);
        }
        if (!video) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("https://fyber.example/", markup, "text/html", "utf-8", null);
        }
    }

    public AdContent getAdContent() {
        return adContent;
    }

    public boolean isReady() {
        return adContent != null;
    }

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    /** Releases the spot once its ad is done: the manager no longer holds it. */
    public void destroy() {
        InneractiveAdSpotManager.get().spots.values().remove(this);
    }

    /** The loaded response: extras and the markup tag. */
    public static class AdContent {
        private final Map<String, String> extras;
        private final String markup;
        private final boolean video;

        AdContent(Map<String, String> extras, String markup, boolean video) {
            this.extras = extras;
            this.markup = markup;
            this.video = video;
        }

        public boolean isVideoAd() {
            return video;
        }
    }
}
