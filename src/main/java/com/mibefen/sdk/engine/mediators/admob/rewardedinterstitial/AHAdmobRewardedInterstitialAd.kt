package com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/**
 * Holds the app's AdMob rewarded interstitial: pass this to MibeFen, hand the returned load callback
 * to the ad's load call, and show the ad from here once it has loaded.
 */
class AHAdmobRewardedInterstitialAd {
    /**
     * Null until the load callback sets the ad. Check it before showing.
     */
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
