package com.mibefen.sdk.engine.mediators.admob.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Holds the app's AdMob interstitial ad: pass this to MibeFen, hand the returned load callback to the ad's load
 * call, and show the ad from here once it has loaded.
 */
public class AHAdMobInterstitialAd {
    /**
     * Null until the loaded ad is set. Check it before showing.
     */
    @Nullable
    private InterstitialAd ad;

    @Nullable
    public InterstitialAd getAdMobInterstitialAd() {
        return ad;
    }

    /**
     * Passing null clears the held ad.
     */
    public void setInterstitialAd(@Nullable InterstitialAd ad) {
        this.ad = ad;
    }
}
