/*
 * Intercepts the callbacks of a Mintegral rewarded video handler. It finds the listener already
 * set on the handler and saves it, then installs rewardVideoListener in its place. Load, show,
 * close and click events go to an adapter that is rebuilt on each successful load, and every
 * callback is also forwarded to the saved listener. On release the saved listener is put back on
 * the handler.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedWrapper extends AdWrapper2<MBRewardVideoHandler> {

	public RewardVideoListener rewardListener = null;


	public MintegralRewardedWrapper(@NonNull MBRewardVideoHandler rewardVideo, @NonNull AdEventReporter context, @Nullable AHListener listener) {
		super(context, listener, rewardVideo, AdFormat.REWARDED);
		// Called after the base constructor has stored the handler, so any listener setup here can
		// read adRef.
		setupListeners();
	}

	@Override
	public void release() {
		// Puts the saved listener back on the handler while rewardListener still holds it. It is
		// cleared only after the base release.
		if (adRef != null && adRef.get() != null) {
			adRef.get().setRewardVideoListener(rewardListener);
		}
		super.release();
		rewardListener = null;
	}

	@Override
	public void saveOriginalListener() {
		// Finds a RewardVideoListener inside the handler with the finder. If none is found it
		// stays null, and the callbacks are then handled but not forwarded.
		rewardListener = AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class, adRef.get(), 3);
	}

	@Nullable
	@Override
	public Object createAdObject() {
		return null;
	}

	@Override
	public void attachListener() {
		// Replaces whatever listener the handler holds, so the original must be captured by
		// saveOriginalListener before this runs or it can no longer be forwarded.
		if (adRef != null && adRef.get() != null) {
			adRef.get().setRewardVideoListener(rewardVideoListener);
		}
	}

	@NonNull
	public AdRequestInfo createAdInfo(MBRewardVideoHandler adRef, String wrappedBackfilledRequestObject, Object secondaryRequestObject) {
		// The secondary request object is ignored; the request info is built from the handler and
		// the given string.
		return new AdRequestInfo(AdSdk.MINTEGRAL, adRef, wrappedBackfilledRequestObject);
	}

	public final RewardVideoListener rewardVideoListener = new RewardVideoListener() {

		@Override
		public void onLoadSuccess(MBridgeIds mBridgeIds) {
			// Each successful load drops any earlier adapter and builds a new one for the current
			// handler before telling it the ad loaded. The original listener hears of the load
			// only afterward.
			releaseAdapter();
			adapter = new MintegralRewardedAd(context, listener, null, createAdInfo(adRef.get(), null, null), adRef.get());
			adapter.onAdLoaded(adRef.get());
			if (rewardListener != null) {
				rewardListener.onLoadSuccess(mBridgeIds);
			}
		}

		@Override
		public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
			if (rewardListener != null) {
				rewardListener.onVideoLoadSuccess(mBridgeIds);
			}
		}

		@Override
		public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
			if (rewardListener != null) {
				rewardListener.onVideoLoadFail(mBridgeIds, s);
			}
		}

		@Override
		public void onAdShow(MBridgeIds mBridgeIds) {
			// Show, close and click reach the adapter only if a load has created one. The other
			// callbacks are only forwarded.
			if (adapter != null) {
				adapter.onAdViewAttached(adRef.get());
			}
			if (rewardListener != null) {
				rewardListener.onAdShow(mBridgeIds);
			}
		}

		@Override
		public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
			if (adapter != null) {
				adapter.onAdClosed();
			}
			if (rewardListener != null) {
				rewardListener.onAdClose(mBridgeIds, rewardInfo);
			}
		}

		@Override
		public void onShowFail(MBridgeIds mBridgeIds, String s) {
			if (rewardListener != null) {
				rewardListener.onShowFail(mBridgeIds, s);
			}
		}

		@Override
		public void onVideoAdClicked(MBridgeIds mBridgeIds) {
			if (adapter != null) {
				adapter.onAdClicked();
			}
			if (rewardListener != null) {
				rewardListener.onVideoAdClicked(mBridgeIds);
			}
		}

		@Override
		public void onVideoComplete(MBridgeIds mBridgeIds) {
			if (rewardListener != null) {
				rewardListener.onVideoComplete(mBridgeIds);
			}
		}

		@Override
		public void onEndcardShow(MBridgeIds mBridgeIds) {
			if (rewardListener != null) {
				rewardListener.onEndcardShow(mBridgeIds);
			}
		}
	};

}
