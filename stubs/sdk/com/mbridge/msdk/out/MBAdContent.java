package com.mbridge.msdk.out;

import android.content.Context;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): a loaded campaign and the WebView that shows
 * its HTML, as the ad objects hold them.
 */
public class MBAdContent {
    public final CampaignEx campaign;
    public final WebView webView;
    public final MBridgeIds ids;

    public MBAdContent(Context context, CampaignEx campaign) {
        this.campaign = campaign;
        this.ids = new MBridgeIds(campaign.getPlacementId(), campaign.getCampaignUnitId());
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("https://mintegral.example/", campaign.getAdHtml(), "text/html", "utf-8", null);
    }
}
