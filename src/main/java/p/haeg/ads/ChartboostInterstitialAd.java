package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Chartboost interstitial that finds the ad WebView inside the shown screen and reports it once.
 */
public class ChartboostInterstitialAd extends BaseAd {
	public final AdContentParser adProvider;
	public ChartboostAdProvider adConfigProvider;

	public final AtomicBoolean webViewShown = new AtomicBoolean(false);

	public ChartboostInterstitialAd(
			@NonNull AdContext adContext,
			@Nullable AHListener listener,
			@Nullable AdCallback callback,
			@NonNull AdRequestInfo manualTagDetails,
			@NonNull AdContentParser adProvider,
			@NonNull Object adObject) {
		super(adContext, listener, callback, manualTagDetails, adObject, AdFormat.INTERSTITIAL, null);
		this.adProvider = adProvider;
		// The adapter has to be fetched before initialize, since attachWebView reads its JSON
		// config.
		initAdProvider();
		initialize(adObject, manualTagDetails, null);
	}

	@Override
	public void createJsonAd(Object adObject, AdRequestInfo manualTagDetails) {
		adData = new ChartboostAdWrapper(adObject, manualTagDetails, AdType.INTERSTITIAL_AD_JSON, adProvider);
	}

	@Override
	public @Nullable String getActivityClassName() {
		return "com.chartboost.sdk.view.CBImpressionActivity";
	}

	@Override
	public @Nullable Object getAdObject(@Nullable Object activity, @Nullable String className) {
		return adProvider.getContent();
	}

	@Override
	public void onAdShown(@Nullable Object activityObject) {
		attachWebView(activityObject);
	}

	@Override
	public @Nullable Object showAd(@Nullable Object adObj) {
		attachWebView(adObj);
		return adProvider.getContent();
	}

	@Override
	public @Nullable JSONObject getAdJson(@NonNull Object adObject) {
		// Returns null when no session exists; a non-null ad object must be a JSONObject or the
		// cast throws.
		AdSession adSession = adData.getAdSession();
		if (adSession == null) {
			return null;
		}
		Object adObj = adSession.getAd();
		return adObj != null ? (JSONObject) adObj : null;
	}

	public final void initAdProvider() {
		adConfigProvider = (ChartboostAdProvider) AdapterManager
				.getInstance()
				.getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
	}

	public final void attachWebView(Object rootObj) {
		// After a WebView has been found, further show callbacks do not search again.
		if (webViewShown.get()) {
			return;
		}
		AdViewType resolvedInterstitialDepth = AdViewType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW;
		Integer validDepth = adConfigProvider.getJsonConfig().getJsonMD();
		ResponseCallback<WebView> responseCallback = webViewAsView -> {
			if (webViewAsView != null) {
				// The flag is set only once a non-null WebView comes back, so a failed search can
				// be retried.
				webViewShown.set(true);
				webViewHandler.onWebViewFound(webViewAsView);
			}
		};

		ViewFactory.findAdObjectAsync(resolvedInterstitialDepth, WebView.class, rootObj, validDepth, responseCallback);
	}

}
