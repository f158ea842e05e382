package com.fyber.inneractive.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

/**
 * Stand-in for the Fyber Inneractive SDK (not the real SDK): the activity full-screen ads show in.
 */
public class InneractiveFullscreenAdActivity extends Activity {
    public static InneractiveAdSpot showing;
    /** Reports the ad as shown once this activity is on screen. */
    public static Runnable onShown;
    public InneractiveAdSpot spot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spot = showing;
        if (spot != null && spot.webView != null) {
            if (spot.webView.getParent() != null) {
                ((ViewGroup) spot.webView.getParent()).removeView(spot.webView);
            }
            setContentView(spot.webView);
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
