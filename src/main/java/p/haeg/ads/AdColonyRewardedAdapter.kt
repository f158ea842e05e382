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
     * Set in init before setupAdWrapper, because createAdWrapper reads it.
     */
    private lateinit var config: RewardedConfig2

    /**
     * Order matters: the config must load before the wrapper is built from it.
     */
    init {
        loadRewardedConfig()
        setupAdWrapper(adView, mediatorExtraData, null, null)
    }

    override fun createAdWrapper(
        adView: Any?,
        mediatorExtraData: AdRequestInfo?
    ) {
        adWrapper =
            AdColonyInterstitialAdWrapper(
                AdObjectType.ADCOLONY_REWARDED_CID,
                adView,
                mediatorExtraData,
                AdFormat.REWARDED,
                config
            )
    }

    /**
     * A displayed ad is always reported as not verified, with the reason that validation happens
     * on display.
     */
    override fun onAdShown(view: Any?) {
        AdEventReporter.reportNotVerified(
            eventsBridge.adObject,
            AdFormat.REWARDED,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            AdSdk.ADCOLONY,
            mediationEvent
        )
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)

        // The activity is bound to the wrapper and the events bridge before the WebView search, so
        // events arrive with the right activity.
        val activity = getCurrentActivity()
        adWrapper.setActivity(activity)
        eventsBridge.bindActivity(activity)

        val adColonyInterstitial = findAdObjectSimple<AdColonyInterstitial>(
            AdColonyInterstitial::class.java,
            view,
            config.objectConfig.md
        )

        // Without the interstitial object there is nothing to poll, so only a log line is written.
        adColonyInterstitial?.let { adColonyInterstitialObject ->

            val startPollingMs = System.currentTimeMillis()

            val webViewConfig = config.dynamicPollerConfig

            // Polls for the ad WebView, starting at initialDelayMs and multiplying the delay after
            // each miss until timeoutMs.
            scheduleWebViewLookup(
                initialDelayMs = webViewConfig.initialDelayMS,
                timeoutMs = webViewConfig.timeoutMS,
                delayMultiplier = webViewConfig.delayMultiplayer,
                tag = AdColonyRewardedAdapter::class.java.simpleName,
                webViewFinder = {
                    findAdObjectOrNull<WebView>(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        adColonyInterstitialObject,
                        config.wv.md
                    )
                },
                onFound = { webView ->
                    if (webView != null) {
                        // When a WebView is found, it is attached so its events can be tracked.
                        eventTracker.attachWebView(webView)
                    } else {
                        // When no WebView was found before the timeout, the display event is
                        // dispatched directly against the interstitial object.
                        AdEventDispatcher.dispatchEvent(
                            adColonyInterstitialObject,
                            config.wv.md.toInt(),
                            AdColonyRewardedAdapter::class.java,
                            "onAdDisplayed",
                            startPollingMs - System.currentTimeMillis()
                        )
                    }
                }
            )
        } ?: Logger2.logInfo("AdColonyInterstitial object is null, so we need to check MD...")
    }

    override fun getActivityClassName(): String {
        return "com.adcolony.sdk.AdColonyInterstitialActivity"
    }

    override fun refresh() {
        adWrapper.refresh()
    }

    private fun loadRewardedConfig() {
        // Throws ClassCastException if the stored REWARDED config is not a RewardedConfig2.
        config = AdapterManager.getInstance().getConfig(AdSdk.ADCOLONY, AdFormat.REWARDED) as RewardedConfig2
    }

}
