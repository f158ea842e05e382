/*
 * Wraps a Facebook rewarded video ad. facebookListener receives the SDK's callbacks. When this
 * wrapper's own ad loads, it builds a FacebookRewardedAd adapter, and it reports clicks,
 * impressions and closes to that adapter before forwarding each callback to the listener passed
 * in. No original listener is taken from the ad, and getAdObject and createAdObject both return
 * facebookListener.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

/**
 * wrapper class for the {@link RewardedVideoAd} ad type
 */
public class RewardedAdWrapper6 extends AdWrapper2<RewardedVideoAd> {

	public S2SRewardedVideoAdListener videoListener;

	public RewardedAdWrapper6(
			@NonNull AdEventReporter context,
			@Nullable AHListener listener,
			@Nullable RewardedVideoAd ad,
			@NonNull S2SRewardedVideoAdListener videoListener) {
		super(context, listener, ad, AdFormat.REWARDED);
		this.videoListener = videoListener;
	}

	public final S2SRewardedVideoAdListener facebookListener = new S2SRewardedVideoAdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {
			if (videoListener != null) {
				videoListener.onError(ad, adError);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			// Only a load of the wrapped ad itself creates an adapter. A load reported for any
			// other ad is just forwarded.
			if (adRef.get() == ad) {
				// Any previous adapter is released before it is replaced.
				releaseAdapter();
				adapter = new FacebookRewardedAd(context, listener, null, createAdInfo(adRef.get(), null, null), adRef.get());
				adapter.onAdLoaded(adRef.get());
			}
			if (videoListener != null) {
				videoListener.onAdLoaded(ad);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			if (adapter != null) {
				adapter.onAdClicked();
			}
			if (videoListener != null) {
				videoListener.onAdClicked(ad);
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			if (adapter != null) {
				// The impression is reported to the adapter as a display.
				adapter.onAdViewAttached(null);
			}
			if (videoListener != null) {
				videoListener.onLoggingImpression(ad);
			}
		}

		@Override
		public void onRewardedVideoCompleted() {
			// Completion and reward-server callbacks are only forwarded; the adapter is not told
			// about them.
			if (videoListener != null) {
				videoListener.onRewardedVideoCompleted();
			}
		}

		@Override
		public void onRewardedVideoClosed() {
			if (adapter != null) {
				adapter.onAdClosed();
			}
			if (videoListener != null) {
				videoListener.onRewardedVideoClosed();
			}
		}

		@Override
		public void onRewardServerFailed() {
			if (videoListener != null) {
				videoListener.onRewardServerFailed();
			}
		}

		@Override
		public void onRewardServerSuccess() {
			if (videoListener != null) {
				videoListener.onRewardServerSuccess();
			}
		}
	};

	@Override
	public void saveOriginalListener() {
		//no access to listener
	}

	@Override
	public void attachListener() {
	}

	@Nullable
	@Override
	public Object createAdObject() {
		// Returns the same facebookListener that getAdObject exposes.
		return getAdObject();
	}

	@NonNull
	@Override
	public AdRequestInfo createAdInfo(@NonNull RewardedVideoAd ad, @Nullable String asset, @Nullable Object mediationExtras) {
		// Records FACEBOOK as the SDK with the ad's placement id; asset and mediationExtras are
		// ignored.
		return new AdRequestInfo(com.mibefen.sdk.engine.AdSdk.FACEBOOK, ad, ad.getPlacementId());
	}

	@Nullable
	@Override
	public Object getAdObject() {
		return facebookListener;
	}

	@Override
	public void release() {
		super.release();
		// Once this is null, the null checks stop every forward to the outside listener.
		videoListener = null;
	}
}
