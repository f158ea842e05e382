/*
 * Adapts a Chartboost interstitial to the shared ad base class. The constructor looks up the
 * Chartboost interstitial adapter from AdapterManager before calling initialize. Both the display
 * callback and the ad content lookup start an asynchronous search for a WebView under the given
 * root object, with the depth taken from getMd of the adapter's WebView config. The first WebView
 * found goes to viewTracker and sets webViewShown, and later calls then skip the search.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ChartboostInterstitialAd extends BaseAd {
	public final AdContentParser adProvider;
	public ChartboostAdProvider adConfigProvider;

	/**
	 * Set only when a search returns a WebView; a search that finds nothing leaves it false, so
	 * the next call searches again.
	 */
	public final AtomicBoolean webViewShown = new AtomicBoolean(false);

	public ChartboostInterstitialAd(
			@NonNull AdEventReporter adContext,
			@Nullable AHListener listener,
			@Nullable AdCallback callback,
			@NonNull AdRequestInfo manualTagDetails,
			@NonNull AdContentParser adProvider,
			@NonNull Object adObject) {
		super(adContext, listener, callback, manualTagDetails, adObject, AdFormat.INTERSTITIAL, null);
		this.adProvider = adProvider;
		// Must run before initialize, because attachWebView dereferences adConfigProvider. The
		// cast throws ClassCastException if the registered adapter has another type.
		initAdProvider();
		initialize(adObject, manualTagDetails, null);
	}

	@Override
	public void attachAdObject(Object adObject, AdRequestInfo manualTagDetails) {
		adInfo = new ChartboostAdWrapper(adObject, manualTagDetails, AdListener2.INTERSTITIAL_AD_JSON, adProvider);
	}

	@Override
	public @Nullable String getActivityClassName() {
		// The activity and className arguments of resolveAdObject are ignored; it always returns
		// the parser's current ad.
		return "com.chartboost.sdk.view.CBImpressionActivity";
	}

	@Override
	public @Nullable Object resolveAdObject(@Nullable Object activity, @Nullable String className) {
		return adProvider.getAd();
	}

	@Override
	public void onAdDisplayed(@Nullable Object activityObject) {
		attachWebView(activityObject);
	}

	@Override
	public @Nullable Object getAdContent(@Nullable Object adObj) {
		attachWebView(adObj);
		return adProvider.getAd();
	}

	@Override
	public @Nullable JSONObject getAdJson(@NonNull Object adObject) {
		AdObjectHolder2 adSession = adInfo.getAdapterListener();
		if (adSession == null) {
			return null;
		}
		Object adObj = adSession.getAd();
		// The holder's ad is cast directly, so any non-JSONObject value throws ClassCastException.
		return adObj != null ? (JSONObject) adObj : null;
	}

	public final void initAdProvider() {
		adConfigProvider = (ChartboostAdProvider) AdapterManager
				.getInstance()
				.getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
	}

	public final void attachWebView(Object rootObj) {
		if (webViewShown.get()) {
			return;
		}
		AdObjectType resolvedInterstitialDepth = AdObjectType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW;
		Integer validDepth = adConfigProvider.getWvConfig().getMd();
		// Runs when the asynchronous search completes; a null result is ignored, which leaves
		// webViewShown false.
		Callback<WebView> responseCallback = webViewAsView -> {
			if (webViewAsView != null) {
				webViewShown.set(true);
				viewTracker.onWebViewFound(webViewAsView);
			}
		};

		AdObjectFinder.findAdObjectAsync(resolvedInterstitialDepth, WebView.class, rootObj, validDepth, responseCallback);
	}

}
