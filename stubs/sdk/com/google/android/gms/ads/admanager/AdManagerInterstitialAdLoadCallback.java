// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): the load callback of a AdManagerInterstitialAd.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public AdManagerInterstitialAdLoadCallback() {
    }

    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
