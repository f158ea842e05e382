package com.adcolony.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for the AdColony SDK (not the real SDK): the activity interstitials show in.
 */
public class AdColonyInterstitialActivity extends Activity {
    static AdColonyInterstitial showing;
    /** Reports the ad as shown once this activity is on screen. */
    public static Runnable onShown;
    public AdColonyInterstitial ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        if (ad != null) {
            if (ad.webView.getParent() != null) {
                ((ViewGroup) ad.webView.getParent()).removeView(ad.webView);
            }
            setContentView(ad.webView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runnable shown = onShown;
        onShown = null;
        if (shown != null) {
            shown.run();
        }
    }
}
