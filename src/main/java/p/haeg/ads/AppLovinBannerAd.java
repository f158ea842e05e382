/*
 * Wraps a MAX banner view so its events pass through this class before they reach the app's own
 * listener. saveOriginalListener pulls the listener already set on the view into bannerListener,
 * and attachListener then puts maxListener on the view in its place. On each load, maxListener
 * works out which network served the ad, builds an adapter for that network, and then forwards the
 * callback to bannerListener.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.vungle.warren.VungleBanner;

public class AppLovinBannerAd extends AdWrapper2<MaxAdView> {

	/**
	 * Listener the app had set on the view. It stays null when extraction finds no
	 * MaxAdViewAdListener or throws, and in that case attachListener leaves the view's listener as
	 * it was.
	 */
	public MaxAdViewAdListener bannerListener;

	public AppLovinBannerAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull MaxAdView ad) {
		super(context, listener, ad, AdFormat.BANNER);
		setupListeners();
	}

	@Override
	public void saveOriginalListener() {
		try {
			// Failures during extraction are logged and swallowed, which leaves bannerListener
			// null.
			Object originalListenerObject = AdUtils.INSTANCE.extractAdListener(adRef.get());
			if (originalListenerObject instanceof MaxAdViewAdListener) {
				bannerListener = (MaxAdViewAdListener) originalListenerObject;
			}
		} catch (Exception e) {
			Logger2.logError(e.getMessage(), true);
		}
	}

	@Nullable
	@Override
	public Object createAdObject() {
		return maxListener;
	}

	@Override
	public void attachListener() {
		// The view's listener is replaced only when an original was found, so the app's listener
		// keeps receiving events through forwarding.
		if (bannerListener != null) {
			adRef.get().setListener(maxListener);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * setupListeners is called in the constructor.
	 */
	public final MaxAdViewAdListener maxListener = new MaxAdViewAdListener() {

		@Override
		public void onAdLoaded(MaxAd ad) {
			// Drops any adapter left from an earlier load, so each loaded ad gets a fresh adapter.
			releaseAdapter();
			AdRequestInfo requestInfo = createAdInfo(adRef.get(), null, null);
			// The network name is taken from the ad's creative id, and the bundle holds
			// credentials extracted from the MaxAd.
			requestInfo.setNetworkName(ad.getCreativeId());
			requestInfo.setAdUnitId(ad.getAdUnitId());
			requestInfo.setBundle(AdUtils.INSTANCE.extractCredentials(ad));
			String adapterClassName = AdUtils.INSTANCE.resolveAdapterClassName(ad);
			// Maps the adapter class that served the ad to a network. A null result means no
			// network is matched, so the event is only forwarded and no adapter is built.
			AdSdk resolvedSdk = AdSdkResolver.resolveSdk(AdSdk.MAX, false, adapterClassName, AdFormat.BANNER);
			if (resolvedSdk == null) {
				if (bannerListener != null) {
					bannerListener.onAdLoaded(ad);
				}
				return;
			}
			// For AppLovin or Vungle, the network's own banner object is dug out of the MaxAd; for
			// any other network the MaxAd itself is passed on.
			var resolvedAdView = resolveAdView(resolvedSdk, ad);
			adapter = AdSdkResolver.createBannerForSdk(context, listener, null, requestInfo, resolvedAdView, null, resolvedSdk);

			if (adapter != null) {
				// The internal adapter handles the load before the app's callback runs.
				adapter.onAdLoaded(resolvedAdView);
			}
			if (bannerListener != null) {
				bannerListener.onAdLoaded(ad);
			}
		}


		@Override
		public void onAdDisplayed(MaxAd ad) {
			if (adapter != null) {
				// The displayed MaxAd is passed as the attached view.
				adapter.onAdViewAttached(ad);
			}
			if (bannerListener != null) {
				bannerListener.onAdDisplayed(ad);
			}
		}

		@Override
		public void onAdExpanded(MaxAd ad) {
			if (bannerListener != null) {
				bannerListener.onAdExpanded(ad);
			}
		}

		@Override
		public void onAdCollapsed(MaxAd ad) {
			if (bannerListener != null) {
				bannerListener.onAdCollapsed(ad);
			}
		}

		@Override
		public void onAdHidden(MaxAd ad) {
			if (bannerListener != null) {
				bannerListener.onAdHidden(ad);
			}
		}

		@Override
		public void onAdClicked(MaxAd ad) {
			if (bannerListener != null) {
				bannerListener.onAdClicked(ad);
			}
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError error) {
			if (bannerListener != null) {
				bannerListener.onAdLoadFailed(adUnitId, error);
			}
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			if (bannerListener != null) {
				bannerListener.onAdDisplayFailed(ad, error);
			}
		}
	};


	/**
	 * Ignores asset and mediationExtras. The request info always records MAX as the SDK, together
	 * with the view's ad unit id.
	 */
	@NonNull
	@Override
	public AdRequestInfo createAdInfo(@NonNull MaxAdView ad, @Nullable String asset, @Nullable Object mediationExtras) {
		return new AdRequestInfo(com.mibefen.sdk.engine.AdSdk.MAX, ad, ad.getAdUnitId());
	}

	/**
	 * Returns adObject unchanged unless sdk is APPLOVIN or VUNGLE, that network's class is
	 * loadable, and the finder locates an instance inside adObject using the configured lookup
	 * data.
	 */
	public final Object resolveAdView(AdSdk sdk, Object adObject) {
		var resolvedAd = adObject;
		switch (sdk) {
			case APPLOVIN: {
				var config = (AdNetworkConfig3)
						AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
				// Checking that the class is available first keeps the AppLovinAdView lookup from
				// running when that SDK class is absent.
				if (AdUtils2.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
					var appLovinAdView = AdObjectFinder.findAdObjectOrNull(
							AdObjectType.APPLOVIN_BANNER_OBJECT, AppLovinAdView.class, adObject,
							config.getMaxAdViewConfig().getMd());
					if (appLovinAdView != null) {
						resolvedAd = appLovinAdView;
					}
				}
			}
			// This break ends the APPLOVIN case so that control does not fall into the VUNGLE
			// lookup.
			break;
			case VUNGLE:
				var config = (VungleBannerConfig)
						AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
				if (AdUtils2.isClassAvailable("com.vungle.warren.VungleBanner")) {
					var vungleBannerView = AdObjectFinder.findAdObjectOrNull(
							AdObjectType.VUNGLE_BANNER_OBJECT, VungleBanner.class, adObject,
							config.getMaxAdviewConfig().getMd());
					if (vungleBannerView != null) {
						resolvedAd = vungleBannerView;
					}
				}
				break;
		}
		return resolvedAd;
	}
}
