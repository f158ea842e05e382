/*
 * Tracks an AppLovin interstitial from load through display. On load it forwards the ad to the
 * wrapper, extracts a set of names from the ad's JSON for later view checks and reports the ad as
 * validated on display. On attach it first searches the view for the ad's WebView. It then polls
 * through the AppLovinSdk object for the fullscreen activity and, if the first search failed,
 * searches that activity for the WebView. jsFunctionNames is shared by onAdLoaded,
 * onAdViewAttached and clearBlockController, and refresh reloads appLovinConfig.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONObject;

public class AppLovinInterstitialHandler extends BaseAdAdapter {
	public final VastAdLoader cidConfig;
	public final String activityClassName = "com.applovin.adview.AppLovinFullscreenActivity";
	public Set<String> jsFunctionNames;
	public AppLovinInterstitialConfig appLovinConfig;


	public AppLovinInterstitialHandler(@NonNull AdEventReporter adRef, @Nullable AHListener listener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo events, @NonNull VastAdLoader cidConfig, @NonNull Object ad) {
		super(adRef, listener, adCallback, events, ad, AdFormat.INTERSTITIAL, null, adCallback != null);
		this.cidConfig = cidConfig;
		// Runs before loadAd because onAdViewAttached takes every depth and poller setting from
		// appLovinConfig.
		initConfig();
		loadAd(ad, events, null, new FileUrlEnricher());
	}

	@Override
	public void bindAdInfo(Object adObj, AdRequestInfo events) {
		this.adSource = new InterstitialAdWrapper(adObj, events, null, cidConfig);
	}

	@Override
	public void onAdLoaded(Object adObj) {
		adSource.onAdLoaded(adObj);
		JSONObject objectMap = null;
		// The adapter listener's ad is cast to JSONObject; objectMap stays null when there is no
		// ad.
		if (adSource.getAdapterListener().getAd() != null) {
			objectMap = (JSONObject) adSource.getAdapterListener().getAd();
		}
		// This fills jsFunctionNames for onAdViewAttached. If the load is not reported first, the
		// set stays null and isViewBlocked is skipped.
		jsFunctionNames = AdUtils2.extractUrlsFromJson(objectMap);
		adContext.reportNotVerified(adInfo.getAdObject(), AdFormat.INTERSTITIAL, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.APPLOVIN, adCallback);
	}

	@Override
	public void onAdViewAttached(Object adObj) {
		super.onAdViewAttached(adObj);
		AdObjectType viewType = AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW;
		// Uses getActualMd for this wrapper's SDK and the interstitial format, not the plain md
		// value.
		Integer finalAdViewDepth = appLovinConfig.getWebViewConfig().getActualMd(adSource.getAdSdk(), AdFormat.INTERSTITIAL);
		WebView webView = AdObjectFinder.findAdObjectOrNull(viewType, WebView.class, adObj, finalAdViewDepth);
		if (webView != null) {
			webViewAdManager.onWebViewFound(webView);
			// A weak reference is passed so the block check does not keep the WebView alive.
			if (jsFunctionNames != null) {
				WeakReference<WebView> webViewRef = new WeakReference<>(webView);
				isViewBlocked(webViewRef, jsFunctionNames);
			}
		}

		// The poller names AppLovinFullscreenActivity directly, so it only starts when that class
		// can be found.
		if (!AdUtils2.isClassAvailable("com.applovin.adview.AppLovinFullscreenActivity")) {
			return;
		}
		// Each poll takes two steps. It goes from the ad object to the AppLovinSdk object at the
		// SDK config depth, then from that object to the fullscreen activity at the activity
		// config's md. Whatever the second search returns reaches the callback.
		AdLoadHelper.Companion.start(appLovinConfig.getActivityPollerConfig().getInitialDelayMS(), appLovinConfig.getActivityPollerConfig().getTimeoutMS(), appLovinConfig.getActivityPollerConfig().getDelayMultiplayer(), AppLovinInterstitialHandler.class.getSimpleName(), () -> {
			AdObjectType activityType = AdObjectType.APPLOVIN_INTERSTITIAL_ACTIVITY;
			AdObjectType sdkType = AdObjectType.APPLOVIN_INTERSTITIAL_SDK;
			Integer adViewDepth = appLovinConfig.getSdkConfig().getActualMd(adSource.getAdSdk(), AdFormat.INTERSTITIAL);
			Object sdkObject = AdObjectFinder.findAdObjectOrNull(sdkType, AppLovinSdk.class, adObj, adViewDepth);
			return AdObjectFinder.findAdObjectOrNull(activityType, AppLovinFullscreenActivity.class, sdkObject, appLovinConfig.getActivityConfig().getMd());
		}, result -> {
			AppLovinFullscreenActivity fullscreenActivity = (AppLovinFullscreenActivity) result;
			if (fullscreenActivity != null) {
				// Once the fullscreen activity exists, the wrapper and the display controller
				// switch to it.
				adSource.attachActivity(fullscreenActivity);
				displayController.onActivityChanged(fullscreenActivity);
				// webView holds the result of the direct search above; the activity is searched
				// only when that search found nothing, using the polling WebView config's md
				// depth.
				if (webView == null) {
					AdObjectType webViewViewType = AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW_POLLING;
					WebView webViewPolling = AdObjectFinder.findAdObjectOrNull(webViewViewType, WebView.class, fullscreenActivity, appLovinConfig.getPollingWebViewConfig().getMd());
					webViewAdManager.onWebViewFound(webViewPolling);
					if (jsFunctionNames != null) {
						WeakReference<WebView> webViewRef = new WeakReference<>(webViewPolling);
						isViewBlocked(webViewRef, jsFunctionNames);
					}
				}
			}
			return Unit.INSTANCE;
		});
	}

	@Override
	public void refresh() {
		// Reloads appLovinConfig so later attaches read the current depths and poller settings.
		initConfig();
	}

	@Override
	public void clearBlockController() {
		super.clearBlockController();
		// Empties the set in place; onAdLoaded builds a new one on the next load.
		if (jsFunctionNames != null) {
			jsFunctionNames.clear();
		}
	}

	@Override
	public @Nullable String getMediationId() {
		return activityClassName;
	}

	public final void initConfig() {
		appLovinConfig = (AppLovinInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
	}
}
