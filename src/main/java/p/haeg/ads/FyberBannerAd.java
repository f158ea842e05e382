/*
 * Tracks a Fyber banner. The constructor loads the Fyber banner config, then starts the load.
 * onAdLoaded finds the banner's WebView for webViewAdManager. A ViewGroup is searched right away;
 * any other loaded object leads to an asynchronous search starting from the wrapper's
 * InneractiveAdSpot.
 */
package p.haeg.ads;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

public class FyberBannerAd extends BaseAdAdapter {

	public FyberBannerConfig fyberConfig;

	public FyberBannerAd(@NonNull AdEventReporter adRef, @Nullable AHListener listener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo events, @NonNull Object ad) {
		super(adRef, listener, adCallback, events, ad, AdFormat.BANNER, null, false);
		initConfig();
		loadAd(ad, events, null, new FileUrlEnricher());
	}

	@Nullable
	@Override
	public String getMediationId() {
		return null;
	}

	@Override
	public void bindAdInfo(Object adObj, AdRequestInfo events) {
		this.adSource = new BannerAdAdapter(adObj, events, fyberConfig);
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adSource.onAdLoaded(adObject);
		// A ViewGroup is searched through its view tree; if no WebView is found there, nothing
		// further happens.
		if (adObject instanceof ViewGroup) {
			WebView webView = WebViewUtils.findWebView((ViewGroup) adObject);
			if (webView != null) {
				webViewAdManager.onWebViewFound(webView);
			}
		} else {
			// The asynchronous path uses InneractiveAdSpot, so it only runs when that class can be
			// found.
			if (!AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")) {
				return;
			}
			// Depends on adSource being the BannerAdAdapter built in bindAdInfo.
			InneractiveAdSpot spot = ((BannerAdAdapter) adSource).getSpot();
			AdObjectType viewType = AdObjectType.FYBER_BANNER_WEBVIEW_VIEW;
			Integer finalAdViewDepth = fyberConfig.getWvConfig().getActualMd(adSource.getAdSdk(), AdFormat.BANNER);
			// Searches from the spot down to the WebView config's actual depth and passes the
			// result to onWebViewFound.
			AdObjectFinder.findAdObjectAsync(viewType, WebView.class, spot, finalAdViewDepth, webViewAdManager::onWebViewFound);
		}
	}


	@Override
	public void refresh() {
		initConfig();
	}

	public final void initConfig() {
		fyberConfig = (FyberBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.BANNER);
	}

}
