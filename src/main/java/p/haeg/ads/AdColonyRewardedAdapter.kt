/*
 * Sets up verification for AdColony rewarded ads that arrive through mediation. At construction it
 * loads the rewarded AdColony config and starts loading, which wraps the ad view in an
 * AdColonyInterstitialAdWrapper. When the ad loads, it is only reported as not verified, because
 * validation happens on display. When the ad view is attached, the wrapper and display controller
 * get the current activity. The AdColonyInterstitial is then found inside the view, and its
 * WebView is polled for; a found WebView goes to the WebView manager, and a miss is logged with
 * the time spent polling.
 */
package p.haeg.ads

import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import android.webkit.WebView

class AdColonyRewardedAdapter(
    eventsBridge: AdEventReporter,
    publisherEventsBridge: AHListener?,
    mediationEvent: AdCallback?,
    mediatorExtraData: AdRequestInfo,
    adView: Any
) : BaseAdAdapter(
    eventsBridge, publisherEventsBridge, mediationEvent, mediatorExtraData,
    adView, AdFormat.REWARDED, null, false
) {

    /**
     * Assigned in init before loadAd runs; bindAdInfo and onAdViewAttached read it, so any read
     * before loadRewardedConfig throws UninitializedPropertyAccessException.
     */
    private lateinit var config: RewardedConfig2

    init {
        // Must stay before loadAd, since binding the ad info reads config.
        loadRewardedConfig()
        loadAd(adView, mediatorExtraData, null, null)
    }

    override fun bindAdInfo(
        adView: Any?,
        mediatorExtraData: AdRequestInfo
    ) {
        adSource =
            AdColonyInterstitialAdWrapper(
                AdObjectType.ADCOLONY_REWARDED_CID,
                adView,
                mediatorExtraData,
                AdFormat.REWARDED,
                config
            )
    }

    /**
     * Marks the ad as validated on display rather than at load time, so verification is deferred
     * until onAdViewAttached.
     */
    override fun onAdLoaded(view: Any?) {
        adContext.reportNotVerified(
            adInfo.adObject,
            AdFormat.REWARDED,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            AdSdk.ADCOLONY,
            adCallback
        )
    }

    override fun onAdViewAttached(view: Any?) {
        super.onAdViewAttached(view)

        // Both the wrapper and the display controller receive the same current activity, which may
        // be null.
        val activity = ReflectionUtils.getCurrentActivity()
        adSource.attachActivity(activity)
        displayController.onActivityChanged(activity)

        // Finds the interstitial inside the attached view, using the md value from
        // config.objectConfig; null means it was not found and the else branch only logs.
        val adColonyInterstitial = AdObjectFinder.findAdObjectSimple<AdColonyInterstitial>(
            AdColonyInterstitial::class.java,
            view,
            config.objectConfig.md
        )

        adColonyInterstitial?.let { adColonyInterstitialObject ->

            val startPollingMs = System.currentTimeMillis()

            val webViewConfig = config.dynamicPollerConfig

            // Retries the WebView lookup, starting after initialDelayMS and scaling the delay by
            // the multiplier until timeoutMS. It then passes the last result, possibly null, to
            // the second lambda.
            AdLoadHelper.start(
                webViewConfig.initialDelayMS,
                webViewConfig.timeoutMS,
                webViewConfig.delayMultiplayer,
                AdColonyRewardedAdapter::class.java.simpleName,
                {
                    AdObjectFinder.findAdObjectOrNull<WebView>(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        adColonyInterstitialObject,
                        config.webViewConfig.md
                    )
                },
                { webView ->
                    if (webView != null) {
                        webViewAdManager.onWebViewFound(webView)
                    } else {
                        // The md value is narrowed to Int only for this log call; the elapsed time
                        // is milliseconds since startPollingMs.
                        AdEventDispatcher.logMissingWebView(
                            adColonyInterstitialObject,
                            config.webViewConfig.md.toInt(),
                            AdColonyRewardedAdapter::class.java,
                            "onAdDisplayed",
                            System.currentTimeMillis() - startPollingMs
                        )
                    }
                }
            )
        } ?: Logger2.logInfo("AdColonyInterstitial object is null, so we need to check MD...")
    }

    /**
     * The AdColony activity class name identifies this ad's display screen for mediation.
     */
    override fun getMediationId(): String {
        return "com.adcolony.sdk.AdColonyInterstitialActivity"
    }

    /**
     * Only the wrapper's state is cleared; config and the adapter itself are kept.
     */
    override fun refresh() {
        adSource.clear()
    }

    private fun loadRewardedConfig() {
        config = AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.REWARDED) as RewardedConfig2
    }

}
