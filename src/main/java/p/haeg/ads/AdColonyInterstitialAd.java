/*
 * Tracks an AdColony interstitial ad. The constructor loads the shared AdColony interstitial
 * config, then starts the load. A loaded ad is reported as not verified, with validation left for
 * display. Attaching the ad view hands the current activity to the wrapper and display controller,
 * then polls for the ad's WebView, starting from the AdColonyInterstitial object found under the
 * attached view. adColonyConfig is read by bindAdInfo and onAdViewAttached, so it is filled before
 * loadAd runs.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import kotlin.Unit;

public class AdColonyInterstitialAd extends BaseAdAdapter {

	public InterstitialConfig adColonyConfig;

	public AdColonyInterstitialAd(@NonNull AdEventReporter adRef, @Nullable AHListener listener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo events, @NonNull Object ad) {
		super(adRef, listener, adCallback, events, ad, AdFormat.INTERSTITIAL, null, false);
		// Fills adColonyConfig before loadAd, because bindAdInfo and onAdViewAttached read it and
		// assume it is set.
		initConfig();
		loadAd(ad, events, null, null);
	}

	@Nullable
	@Override
	public String getMediationId() {
		return "com.adcolony.sdk.AdColonyInterstitialActivity";
	}

	@Override
	public void bindAdInfo(Object adObj, AdRequestInfo events) {
		this.adSource = new AdColonyInterstitialAdWrapper(AdObjectType.ADCOLONY_INTERSTITIAL_CID, adObj, events, AdFormat.INTERSTITIAL, adColonyConfig);
	}

	@Override
	public void onAdLoaded(Object adObject) {
		// Reports the loaded ad with reason AD_VALIDATED_ON_DISPLAY instead of checking it at
		// load; the checks in this class start in onAdViewAttached.
		adContext.reportNotVerified(adInfo.getAdObject(), AdFormat.INTERSTITIAL, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.ADCOLONY, adCallback);
	}

	@Override
	public void onAdViewAttached(Object adObj) {
		super.onAdViewAttached(adObj);
		// The wrapper and the display controller get the same activity, taken at attach time.
		Activity currentActivity = ReflectionUtils.getCurrentActivity();
		adSource.attachActivity(currentActivity);
		displayController.onActivityChanged(currentActivity);
		Integer adViewDepth = adColonyConfig.getObjectConfig().getMd();
		// Searches up to the object config's md depth below the attached object. Without the
		// AdColonyInterstitial there is no root for the WebView search, so only a warning is
		// logged.
		Object parent = AdObjectFinder.findAdObjectSimple(AdColonyInterstitial.class, adObj, adViewDepth);
		if (parent == null) {
			Logger2.warn("AdColonyInterstitial object is null, so we need to check MD...");
		} else {
			// Taken before polling so the missing-WebView log can report how long the search ran.
			long startTime = System.currentTimeMillis();
			RefDynamicPollerConfigAdNetworksDetails dynamic = adColonyConfig.getDynamicPollerConfig();
			// Polls using the dynamic config's initial delay, timeout and delay multiplier. Each
			// poll searches the interstitial for a WebView up to the WebView config's md depth,
			// and the callback receives the result or null.
			AdLoadHelper.Companion.start(dynamic.getInitialDelayMS(), dynamic.getTimeoutMS(), dynamic.getDelayMultiplayer(), AdColonyInterstitialAd.class.getSimpleName(), () -> {
				return AdObjectFinder.findAdObjectOrNull(AdObjectType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, parent, adColonyConfig.getWebViewConfig().getMd());
			}, result -> {
				WebView webView = (WebView) result;
				if (webView == null) {
					int value = adColonyConfig.getWebViewConfig().getMd();

					long elapsedTime = System.currentTimeMillis() - startTime;
					// Logs the parent, the depth searched and the elapsed milliseconds under the
					// label onAdDisplayed.
					AdEventDispatcher.logMissingWebView(parent, value, AdColonyInterstitialAd.class, "onAdDisplayed", elapsedTime);
				} else {
					webViewAdManager.onWebViewFound(webView);
				}
				return Unit.INSTANCE;
			});
		}
	}

	public void onDestroy() {
		// Releases the wrapper that bindAdInfo created.
		adSource.release();
	}

	public final void initConfig() {
		adColonyConfig = (InterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
	}
}
