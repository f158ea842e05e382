// Stand-in for the AppLovin MAX SDK: an interstitial keeping its creative and its listener, which hears
// load, display, click and hide.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Context context;
    private MaxAdListener listener;
    private MaxAdImpl loadedAd;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Loads the creative html, served by networkName through adapterClassName. */
    public void loadAd(String networkName, String adapterClassName, String creativeId, String html) {
        loadedAd = new MaxAdImpl(context, adUnitId, networkName, adapterClassName, creativeId, html, false);
        if (listener != null) listener.onAdLoaded(loadedAd);
    }

    /**
     * Only reports the display and puts nothing on screen; MAX opens a full-screen activity.
     */
    public void showAd() {
        if (listener == null || loadedAd == null) return;
        listener.onAdDisplayed(loadedAd);
    }

    /** The user taps the ad. */
    public void clickAd() {
        if (listener != null && loadedAd != null) listener.onAdClicked(loadedAd);
    }

    /** The user closes the ad. */
    public void closeAd() {
        if (listener == null || loadedAd == null) return;
        listener.onAdHidden(loadedAd);
    }
}
