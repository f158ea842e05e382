package com.mbridge.msdk.reward.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.mbridge.msdk.out.MBAdContent;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): the activity full-screen ads show in.
 */
public class MBRewardVideoActivity extends Activity {
    public static MBAdContent showing;
    /** Reports the ad as shown once this activity is on screen. */
    public static Runnable onShown;
    public MBAdContent ad;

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
