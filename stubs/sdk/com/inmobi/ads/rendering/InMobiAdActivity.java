package com.inmobi.ads.rendering;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdResponse;

/**
 * Stand-in for the InMobi SDK (not the real SDK): the activity a full-screen ad shows in.
 */
public class InMobiAdActivity extends Activity {
    public static InMobiAdResponse showing;
    /** Reports the ad as shown once this activity is on screen. */
    public static Runnable onShown;
    public InMobiAdResponse ad;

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
