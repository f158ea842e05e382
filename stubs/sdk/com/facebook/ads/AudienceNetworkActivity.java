// Stand-in for the Facebook Audience Network SDK: the activity full-screen ads show in. It shows the
// ad's HTML in a real WebView, holds the ad it shows, and tells the ad when it is on screen and
// when it closes.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AudienceNetworkActivity extends Activity {
    private Ad ad;
    private WebView webView;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = ShowQueue.ad;
        webView = new WebView(this);
        webView.loadDataWithBaseURL(null, ShowQueue.html == null ? "" : ShowQueue.html, "text/html", "utf-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shown) return;
        shown = true;
        if (ad instanceof InterstitialAd) ((InterstitialAd) ad).onShown();
        if (ad instanceof RewardedVideoAd) ((RewardedVideoAd) ad).onShown();
    }

    @Override
    public void finish() {
        super.finish();
        if (ad instanceof InterstitialAd) ((InterstitialAd) ad).onClosed();
        if (ad instanceof RewardedVideoAd) ((RewardedVideoAd) ad).onClosed();
    }
}
