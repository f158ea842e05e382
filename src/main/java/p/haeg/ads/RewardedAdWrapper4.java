/*
 * Stands between Google Mobile Ads rewarded loading and showing for an AHGamRewardedAd wrapper.
 * adLoadListener, which is returned as the ad object, receives each load result. On success it
 * stores the RewardedAd in the wrapper, picks an adapter class from the response, reports it and
 * builds an adapter. It then notifies that adapter in the background and, on the main thread,
 * calls the publisher's load callback, saves the ad's own full screen callback and installs
 * fullScreenListener. fullScreenListener reports show, click and close to the adapter and forwards
 * every event to the saved callback. release puts the saved callback back.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdWrapper4 extends AdWrapper2<AHGamRewardedAd> {

	/**
	 * The publisher's load callback, which receives every load result. release sets it to null,
	 * after which results are no longer passed on.
	 */
	public RewardedAdLoadCallback loadCallback;
	// the publisher's own full screen callback, restored on release
	public FullScreenContentCallback originalFullScreenCallback;

	public RewardedAdWrapper4(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AHGamRewardedAd adRef, @NonNull RewardedAdLoadCallback loadCallback) {
		super(context, listener, adRef, AdFormat.REWARDED);
		this.loadCallback = loadCallback;
	}

	@Override
	public void saveOriginalListener() {
		// There is nothing to capture here, because the publisher's full screen callback is read
		// from the loaded ad in handleAdLoaded.
		return;
	}

	@Nullable
	@Override
	public Object createAdObject() {
		return getAdObject();
	}

	@Override
	public void attachListener() {
		// Both the wrapper and its Google ad must be present, because the Google ad exists only
		// after a successful load.
		if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
			adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
		}
	}

	public final RewardedAdLoadCallback adLoadListener = new RewardedAdLoadCallback() {

		@Override
		public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
			handleAdLoaded(rewardedAd);
		}

		public void handleAdLoaded(@NonNull RewardedAd rewardedAd) {
			super.onAdLoaded(rewardedAd);
			// Drops any adapter from an earlier load before the wrapper check, so if the wrapper
			// is gone, no adapter is left behind.
			releaseAdapter();
			if (adRef.get() == null) {
				return;
			}
			adRef.get().setRewardedAd(rewardedAd);
			String adapterClassName = null;
			// Takes the first response that has no error and a non-empty class name. For example,
			// with responses A (error), B (empty name) and C, the loop skips A and B and uses C's
			// class name.
			for (AdapterResponseInfo adapterResponseInfo : rewardedAd.getResponseInfo().getAdapterResponses()) {
				if (adapterResponseInfo.getAdError() != null || TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
					continue;
				}
				adapterClassName = adapterResponseInfo.getAdapterClassName();
				break;
			}
			// When a class name is found, the response and adapter are reported and AdSdkResolver
			// builds a matching adapter. Otherwise a RewardedAdapter3 is used and nothing is
			// reported.
			if (adapterClassName != null) {
				AdRequestInfo adRequestInfo = createAdInfo(adRef.get(), null, null);
				AdLoadTracker.reportResponse(rewardedAd.getResponseInfo(), adRequestInfo);
				AdLoadTracker.reportAdapter(rewardedAd, adRequestInfo, adapterClassName);
				adapter = AdSdkResolver.createRewarded(AdSdk.GAM, adRequestInfo.hasPlacementInfo(), adapterClassName, context, listener, adRequestInfo, rewardedAd);
			} else {
				adapter = new RewardedAdapter3(context, listener, null, createAdInfo(adRef.get(), null, null), rewardedAd);
			}
			// The adapter is told of the load off the main thread. Only after that task finishes
			// does the main-thread block run.
			AppExecutor.getInstance().runInBackgroundWithCallback(
				new TaskCallable(() -> {
					if (adapter != null) {
						adapter.onAdLoaded(rewardedAd);
					}
				})
				, o -> AdUtils2.runOnMainThread(() -> {
					if (loadCallback != null) {
						loadCallback.onAdLoaded(rewardedAd);
					}
					// Captures the ad's own callback before attachListener replaces it, so the
					// callback can be forwarded and later restored. Swapping these two lines would
					// save fullScreenListener itself.
					originalFullScreenCallback = rewardedAd.getFullScreenContentCallback();
					attachListener();
				}));
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			// A failed load creates no adapter and is only passed to the publisher's callback.
			super.onAdFailedToLoad(loadAdError);
			if (loadCallback != null) {
				loadCallback.onAdFailedToLoad(loadAdError);
			}
		}

	};

	public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

		@Override
		public void onAdShowedFullScreenContent() {
			super.onAdShowedFullScreenContent();
			if (adapter != null && adRef.get() != null) {
				// The Google rewarded ad is handed over as the attached view.
				adapter.onAdViewAttached(adRef.get().getGamRewardedAd());
			}
			if (originalFullScreenCallback != null) {
				originalFullScreenCallback.onAdShowedFullScreenContent();
			}
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			super.onAdFailedToShowFullScreenContent(adError);
			if (originalFullScreenCallback != null) {
				originalFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
			}
			// After a failed show, the ad's callback is cleared and the Google ad is removed from
			// the wrapper, ending this ad's use through the wrapper.
			if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
				adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
			}

			// Clears the Google ad held by the wrapper ad, when that wrapper ad is still present.
			AHGamRewardedAd ad = adRef.get();
			if (ad != null) {
				ad.setRewardedAd(null);
			}
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			super.onAdDismissedFullScreenContent();
			// The adapter is told of the close and released before the publisher's callback runs.
			// After that, the same clean-up runs as for a failed show.
			if (adapter != null) {
				adapter.onAdClosed();
			}
			releaseAdapter();
			if (originalFullScreenCallback != null) {
				originalFullScreenCallback.onAdDismissedFullScreenContent();
			}
			if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
				adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
			}
			AHGamRewardedAd ad = adRef.get();
			if (ad != null) {
				ad.setRewardedAd(null);
			}
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			if (originalFullScreenCallback != null) {
				originalFullScreenCallback.onAdImpression();
			}
		}

		@Override
		public void onAdClicked() {
			super.onAdClicked();
			if (adapter != null) {
				// Clicks go to the adapter, when one exists, before they are forwarded.
				adapter.onAdClicked();
			}
			if (originalFullScreenCallback != null) {
				originalFullScreenCallback.onAdClicked();
			}
		}

	};

	@NonNull
	@Override
	public AdRequestInfo createAdInfo(AHGamRewardedAd adRef, String wrappedBackfilledRequestObject, Object secondaryRequestObject) {
		// The ad unit id comes from the wrapper's Google ad, so that ad must be set. Both the
		// string and the secondary object are ignored.
		return new AdRequestInfo(AdSdk.GAM, adRef.getGamRewardedAd(), adRef.getGamRewardedAd().getAdUnitId());
	}

	@Nullable
	@Override
	public Object getAdObject() {
		return adLoadListener;
	}

	@Override
	public void release() {
		// Restores the publisher's callback on the Google ad, then runs the base release, and only
		// then drops the load callback.
		if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
			adRef.get().getGamRewardedAd().setFullScreenContentCallback(originalFullScreenCallback);
		}
		super.release();
		this.loadCallback = null;
	}

}
