// Stand-in for the Vungle SDK: the activity full-screen ads play in. It shows the ad's HTML in a real WebView, holds
// the ad, and tells the ad's callback when it starts and ends.
package com.vungle.warren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.model.Advertisement;

public class VungleActivity extends Activity {
    private Advertisement advertisement;
    private PlayAdCallback callback;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertisement = Vungle.pendingAd;
        callback = Vungle.pendingCallback;
        webView = new WebView(this);
        webView.loadDataWithBaseURL(null, Vungle.pendingHtml == null ? "" : Vungle.pendingHtml, "text/html", "utf-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            callback.onAdStart(advertisement.getPlacementId());
            callback.onAdViewed(advertisement.getPlacementId());
        }
    }

    /** The user clicks the ad. */
    public void click() {
        if (callback != null) callback.onAdClick(advertisement.getPlacementId());
    }

    /**
     * This stub always reports completed and no CTA click, unlike Vungle, which reports what the
     * user did.
     */
    @Override
    public void finish() {
        super.finish();
        if (callback != null) callback.onAdEnd(advertisement.getPlacementId(), true, false);
    }
}
