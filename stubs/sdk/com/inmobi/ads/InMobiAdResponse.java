package com.inmobi.ads;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the InMobi SDK (not the real SDK): the loaded ad as an InMobi ad object holds it,
 * the response JSON (pubContent, creativeId, impressionId, asPlcId) and the WebView showing the
 * creative.
 */
public class InMobiAdResponse {
    public final JSONObject response;
    public final WebView webView;
    public final AdMetaInfo metaInfo;

    public InMobiAdResponse(Context context, long placementId, String creativeId, String html, JSONObject bidInfo) {
        response = new JSONObject();
        try {
            response.put("pubContent", html);
            response.put("creativeId", creativeId);
            response.put("impressionId", "imp-" + creativeId);
            response.put("asPlcId", String.valueOf(placementId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        metaInfo = new AdMetaInfo(creativeId, bidInfo);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("https://inmobi.example/", html, "text/html", "utf-8", null);
    }
}
