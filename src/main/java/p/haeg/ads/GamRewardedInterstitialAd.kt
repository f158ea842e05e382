/*
 * Wraps a rewarded interstitial ad: config is read on creation and again on refresh, feeds the ad
 * source built in bindAdInfo, and supplies the MD used to find the ad's WebView once it loads,
 * which is handed to webViewAdManager.
 */
package p.haeg.ads

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.google.android.gms.ads.AdActivity

class GamRewardedInterstitialAd(
    eventsBridge: AdEventReporter,
    publisherEventsBridge: AHListener?,
    mediationEvent: AdCallback?,
    mediatorExtraData: AdRequestInfo,
    adView: Any
) : BaseAdAdapter(
    eventsBridge,
    publisherEventsBridge,
    mediationEvent,
    mediatorExtraData,
    adView,
    AdFormat.REWARDED_INTERSTITIAL,
    null,
    false
) {

    private var config: GamRewardedInterstitialInfo? = null

    private val activityClassName = "com.google.android.gms.ads.AdActivity"

    init {
        // Runs before loadAd, so config is already set when loading starts.
        loadConfig()

        loadAd(
            adView,
            mediatorExtraData,
            AdListener2.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun bindAdInfo(adView: Any?, mediatorExtraData: AdRequestInfo?) {
        adSource = GamRewardedAdapter(
            adView,
            mediatorExtraData,
            config,
            AdObjectType.GAM_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun onAdLoaded(view: Any?) {
        // The MD comes from config under AdFormat.REWARDED, and the WebView, or null, arrives
        // later through the callback.
        AdObjectFinder.findAdObjectAsync(
            AdObjectType.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            view,
            config!!.genericDetails.getActualMd(
                adSource.mediationSdk,
                AdFormat.REWARDED
            ),
            Callback { webView -> webViewAdManager.setWebView(webView) }
        )
    }

    override fun onAdViewAttached(view: Any?) {
        super.onAdViewAttached(view)
        // The cast to AdActivity is only tried when that class is present; any other current
        // activity is skipped.
        if (AdUtils2.isClassAvailable(activityClassName)) {
            (ReflectionUtils.getCurrentActivity() as? AdActivity)?.let { activity ->
                adSource.attachActivity(activity)
            }
        }
    }

    override fun refresh() {
        loadConfig()
        adSource.clear()
    }

    override fun getMediationId(): String {
        // The AdActivity class name doubles as the mediation id.
        return activityClassName
    }

    private fun loadConfig() {
        // The cast throws if the returned adapter is not a GamRewardedInterstitialInfo.
        config = AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL)
                as GamRewardedInterstitialInfo
    }

}
