// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): the activity a full-screen ad is shown in; it shows the ad's WebView and closes the ad when it ends.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdActivity extends Activity {
    static FullScreenAd pendingAd;
    private FullScreenAd ad;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        pendingAd = null;
        if (ad != null) {
            if (ad.webView.getParent() != null) ((ViewGroup) ad.webView.getParent()).removeView(ad.webView);
            setContentView(ad.webView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !shown) {
            shown = true;
            ad.showed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) ad.dismissed();
    }
}
