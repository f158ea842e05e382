/*
 * Intercepts the callbacks of a Mintegral interstitial video handler. saveOriginalListener finds
 * the handler's existing listener and keeps it as userListener, and attachListener installs
 * internalListener on the handler in its place. Each callback is forwarded to userListener when
 * one was found. Load success, show, close and click also drive a MintegralInterstitialWrapper
 * adapter, which is rebuilt on every load success. release puts userListener back on the handler
 * before the base release and then drops it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAd extends AdWrapper2<MBInterstitialVideoHandler> {

	/**
	 * Listener found on the handler before the swap; when it is null, callbacks are handled but
	 * not forwarded.
	 */
	public InterstitialVideoListener userListener = null;

	public MintegralInterstitialVideoAd(
			@NonNull MBInterstitialVideoHandler adObject,
			@NonNull AdEventReporter adContext,
			@Nullable AHListener listener) {
		super(adContext, listener, adObject, AdFormat.INTERSTITIAL);
		setupListeners();
	}

	/**
	 * Field initializers run after the super constructor and before the constructor body, so this
	 * field is null during super(...) but set by the time setupListeners runs.
	 */
	public final InterstitialVideoListener internalListener = new InterstitialVideoListener() {
		@Override
		public void onLoadSuccess(MBridgeIds mBridgeIds) {
			// Drops the adapter from any earlier load before building one for the current ad, so
			// each load success gets a new adapter.
			releaseAdapter();
			// The request info carries the MINTEGRAL SDK and the handler but a null unit id.
			adapter = new MintegralInterstitialWrapper(context, listener, null, createAdInfo(adRef.get(), null, null), adRef.get());
			adapter.onAdLoaded(adRef.get());
			if (userListener != null) {
				userListener.onLoadSuccess(mBridgeIds);
			}
		}

		@Override
		public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
			if (userListener != null) {
				userListener.onVideoLoadSuccess(mBridgeIds);
			}
		}

		@Override
		public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
			if (userListener != null) {
				userListener.onVideoLoadFail(mBridgeIds, s);
			}
		}

		@Override
		public void onAdShow(MBridgeIds mBridgeIds) {
			if (adapter != null) {
				// Show, close and click reach the adapter only after a load success has created
				// one.
				adapter.onAdViewAttached(adRef.get());
			}
			if (userListener != null) {
				userListener.onAdShow(mBridgeIds);
			}
		}

		@Override
		public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
			if (adapter != null) {
				adapter.onAdClosed();
			}
			if (userListener != null) {
				userListener.onAdClose(mBridgeIds, rewardInfo);
			}
		}

		@Override
		public void onShowFail(MBridgeIds mBridgeIds, String s) {
			if (userListener != null) {
				userListener.onShowFail(mBridgeIds, s);
			}
		}

		@Override
		public void onVideoAdClicked(MBridgeIds mBridgeIds) {
			if (adapter != null) {
				adapter.onAdClicked();
			}

			if (userListener != null) {
				userListener.onVideoAdClicked(mBridgeIds);
			}
		}

		@Override
		public void onVideoComplete(MBridgeIds mBridgeIds) {
			if (userListener != null) {
				userListener.onVideoComplete(mBridgeIds);
			}
		}

		@Override
		public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
			if (userListener != null) {
				userListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
			}
		}

		@Override
		public void onEndcardShow(MBridgeIds mBridgeIds) {
			if (userListener != null) {
				userListener.onEndcardShow(mBridgeIds);
			}
		}
	};

	@Override
	public void release() {
		if (adRef != null && adRef.get() != null) {
			// Restores the listener saved by saveOriginalListener, which may be null, before the
			// base release runs.
			adRef.get().setInterstitialVideoListener(userListener);
		}
		super.release();
		userListener = null;
	}

	@Override
	public @Nullable Object createAdObject() {
		return null;
	}

	@Override
	public void saveOriginalListener() {
		// Searches the handler's object graph to depth 3 for an InterstitialVideoListener and
		// yields null when none is found.
		userListener = AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT, InterstitialVideoListener.class, adRef.get(), 3);
	}

	@Override
	public void attachListener() {
		if (adRef != null && adRef.get() != null) {
			adRef.get().setInterstitialVideoListener(internalListener);
		}
	}

	public @NonNull AdRequestInfo createAdInfo(MBInterstitialVideoHandler adObject, String adUnitId, Object adView) {
		return new AdRequestInfo(AdSdk.MINTEGRAL, adObject, adUnitId);
	}
}
