/*
 * Maps an ad SDK to a rewarded-interstitial placement type after checking that both the ad object
 * and the listener are present, then passes everything to AdWrapperFactory.createAd. Only ADMOB
 * and GAM are accepted. Any other SDK, or a missing object or listener, throws AdConfigHolder with
 * a message naming what is wrong.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.listeners.AHListener

class IntegrationFactory {
    companion object Factory {
        @Throws(AdConfigHolder::class)
        fun createIntegration(
            adSdk: AdSdk,
            internalEventsBridge: AdEventReporter,
            adObject: Any?,
            adListener: Any?,
            publisherEvents: AHListener?
        ): AdAdapter2? {
            val placementType: AdPlacementType
            when (adSdk) {
                AdSdk.ADMOB -> {
                    // The listener is checked before the ad object, so when both are null the
                    // error names the listener.
                    adListener ?: throw AdConfigHolder("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    adObject ?: throw AdConfigHolder("AdMob Rewarded Ad Integration must have 'AHAdmobRewardedInterstitialAd' instance")
                    placementType = AdPlacementType.ADMOB_REWARDED_INTERSTITIAL_AD
                }

                AdSdk.GAM -> {
                    adListener ?: throw AdConfigHolder("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    adObject ?: throw AdConfigHolder("GAM Rewarded Ad Integration must have 'AHGAMRewardedInterstitialAd' instance")
                    placementType = AdPlacementType.GAM_REWARDED_INTERSTITIAL_AD
                }

                else -> throw AdConfigHolder("Unexpected value: $adSdk")
            }
            // The final argument is always null from this factory.
            return AdWrapperFactory.createAd(
                placementType,
                internalEventsBridge,
                adObject,
                adListener,
                publisherEvents,
                null
            )
        }
    }
}
