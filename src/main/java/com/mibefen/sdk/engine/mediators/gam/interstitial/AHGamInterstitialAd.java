package com.mibefen.sdk.engine.mediators.gam.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * Holds the app's GAM interstitial ad: pass this to MibeFen, hand the returned load callback to the ad's load
 * call, and show the ad from here once it has loaded.
 */
public class AHGamInterstitialAd {
    /**
     * Null until the loaded ad is set. Check it before showing.
     */
    @Nullable
    private AdManagerInterstitialAd ad;

    @Nullable
    public AdManagerInterstitialAd getGamInterstitialAd() {
        return ad;
    }

    /**
     * Passing null clears the held ad.
     */
    public void setInterstitialAd(@Nullable AdManagerInterstitialAd ad) {
        this.ad = ad;
    }
}
