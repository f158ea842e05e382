/*
 * Wraps a Mintegral MBBannerView so loads can be tracked without losing the publisher's listener.
 * The view's current BannerAdListener is found by object search and kept in bannerListener, and
 * proxyListener is then set on the view. Every proxy callback is forwarded to the saved listener
 * when one was found. On a successful load, the proxy replaces any earlier adapter with a new
 * MintegralBannerAd before forwarding. release puts the saved listener back on the view.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAd2 extends AdWrapper2<MBBannerView> {

	public BannerAdListener bannerListener = null;

	// Wraps the publisher's original listener so the ad can be tracked on load.
	public final BannerAdListener proxyListener = new BannerAdListener() {
		@Override
		public void onLoadSuccessed(MBridgeIds ids) {
			// Drops the adapter from any earlier load before building a new one for this load,
			// with its AdRequestInfo from createAdInfo.
			releaseAdapter();
			adapter = new MintegralBannerAd(context, listener, null, createAdInfo(adRef.get(), null, null), adRef.get());
			// The new adapter learns of the load before the publisher's listener does.
			adapter.onAdLoaded(adRef.get());
			if (bannerListener != null) {
				bannerListener.onLoadSuccessed(ids);
			}
		}

		@Override
		public void onLoadFailed(MBridgeIds ids, String s) {
			if (bannerListener != null) {
				bannerListener.onLoadFailed(ids, s);
			}
		}

		@Override
		public void onLogImpression(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.onLogImpression(ids);
			}
		}

		public void onClick(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.onClick(ids);
			}
		}

		public void onLeaveApp(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.onLeaveApp(ids);
			}
		}

		public void showFullScreen(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.showFullScreen(ids);
			}
		}

		public void closeFullScreen(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.closeFullScreen(ids);
			}
		}

		public void onCloseBanner(MBridgeIds ids) {
			if (bannerListener != null) {
				bannerListener.onCloseBanner(ids);
			}
		}
	};

	public MintegralBannerAd2(@NonNull MBBannerView ad, @NonNull AdEventReporter adRef, @Nullable AHListener listener) {
		super(adRef, listener, ad, AdFormat.BANNER);
		setupListeners();
	}

	@Override
	public void release() {
		if (adRef != null && adRef.get() != null) {
			// Restores the publisher's listener on the view; this must happen before
			// bannerListener is cleared below.
			adRef.get().setBannerAdListener(bannerListener);
		}
		super.release();
		bannerListener = null;
	}

	@Override
	public void saveOriginalListener() {
		AdObjectType viewType = AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT;
		// Searches the banner view up to depth 3 for its current listener. If none is found, the
		// proxy's callbacks are not forwarded.
		bannerListener = AdObjectFinder.findAdObjectOrNull(viewType, BannerAdListener.class, adRef.get(), 3);
	}

	@Override
	public @Nullable Object createAdObject() {
		return null;
	}

	@Override
	public void attachListener() {
		if (adRef != null && adRef.get() != null) {
			adRef.get().setBannerAdListener(proxyListener);
		}
	}

	@NonNull
	public AdRequestInfo createAdInfo(MBBannerView adObj, String id, Object data) {
		// The data argument is not used; only the view and the id go into the request info.
		return new AdRequestInfo(AdSdk.MINTEGRAL, adObj, id);
	}
}
