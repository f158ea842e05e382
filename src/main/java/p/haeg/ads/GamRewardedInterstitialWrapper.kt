/*
 * Wraps a GAM rewarded interstitial load so the SDK sees the ad before the publisher does.
 * getAdObject hands out an internal load callback. On a successful load it stores the ad, picks an
 * adapter from the first adapter response with no error and a non-empty class name, and runs the
 * adapter's onAdLoaded in the background. It then notifies the publisher's callback on the main
 * thread. After that, the publisher's full-screen callback is saved and replaced by an internal
 * one that reports attach and dismiss to the adapter and forwards every event on.
 */
package p.haeg.ads

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class GamRewardedInterstitialWrapper(
    eventsBridge: AdEventReporter,
    listener: AHListener?,
    ad: AHGAMRewardedInterstitialAd?,
    val publisherAdListener: RewardedInterstitialAdLoadCallback
) : AdWrapper2<AHGAMRewardedInterstitialAd>(
    eventsBridge, listener, ad ?: AHGAMRewardedInterstitialAd(), AdFormat.REWARDED_INTERSTITIAL
) {

    private var gamAd: AHGAMRewardedInterstitialAd? = ad
    /**
     * Holds the publisher's full-screen callback, read from the ad after load; showCallback
     * forwards each event to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null

    override fun saveOriginalListener() {
        // no-op
    }

    override fun createAdObject(): RewardedInterstitialAdLoadCallback {
        return getAdObject()
    }

    private val loadCallback: RewardedInterstitialAdLoadCallback =
        object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                super.onAdLoaded(ad)
                // Releases any adapter left from an earlier load before the new one is built.
                releaseAdapter()
                adRef.get()?.rewardedInterstitialAd = ad
                val wrapper =
                    ad.responseInfo.adapterResponses.find { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                val adapterClassName = wrapper?.adapterClassName

                adapter = if (adapterClassName != null) {
                    // createAdInfo reads rewardedInterstitialAd, which was set just above. It
                    // throws if the adRef reference has been cleared.
                    val adInfo = createAdInfo(adRef.get()!!, null, null)
                    AdLoadTracker.reportResponse(ad.responseInfo, adInfo)
                    AdLoadTracker.reportAdapter(ad, adInfo, adapterClassName)
                    AdSdkResolver.createRewardedInterstitial(
                        AdSdk.GAM,
                        adInfo.hasPlacementInfo(),
                        adapterClassName,
                        eventsBridge,
                        listener,
                        adInfo,
                        ad
                    )
                } else {
                    // When no usable adapter class name is found, this falls back to a
                    // GamRewardedInterstitialAd built from the same ad info.
                    GamRewardedInterstitialAd(
                        eventsBridge,
                        listener,
                        null,
                        createAdInfo(adRef.get()!!, null, null),
                        ad
                    )
                }

                // The adapter's onAdLoaded runs off the main thread, and the publisher is notified
                // only after it finishes, on the main thread.
                AppExecutor.getInstance().runInBackgroundWithCallback(TaskCallable {
                    adapter?.onAdLoaded(ad)
                }) {
                    AdUtils2.runOnMainThread {
                        publisherAdListener.onAdLoaded(ad)
                        // This is read after the publisher's onAdLoaded, so any callback the
                        // publisher set there is captured. attachListener then overwrites the ad's
                        // callback with showCallback. In the reverse order, showCallback would
                        // forward to itself.
                        fullScreenCallback = ad.fullScreenContentCallback
                        attachListener()
                    }
                }

            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // Load failures go straight to the publisher, and no adapter is created.
                publisherAdListener.onAdFailedToLoad(loadAdError)
            }
        }

    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun attachListener() {
        adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = showCallback
    }

    /**
     * Wraps the publisher's callback. Attach and dismiss events also go to the adapter, and a show
     * failure or a dismissal detaches the callback and removes the ad from the wrapper.
     */
    private val showCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            adapter?.onAdViewAttached(adRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // The adapter is released before the publisher learns of the dismissal.
            releaseAdapter()
            fullScreenCallback?.onAdDismissedFullScreenContent()
            clearAdReferences()
        }

        fun clearAdReferences() {
            // The callback is cleared before the ad is dropped, because the ad can only be reached
            // through adRef.
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.rewardedInterstitialAd = null
        }
    }

    /**
     * Ignores creativeId and excludedData. It throws NullPointerException if no rewarded
     * interstitial ad is stored, which is why the load callback sets the ad first.
     */
    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): AdRequestInfo {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        return AdRequestInfo(
            AdSdk.GAM, rewardedInterstitialAd!!,
            rewardedInterstitialAd.adUnitId
        )
    }
}
