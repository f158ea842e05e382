/*
 * Wraps a FyberRewardedAd so its rewarded events reach both an event adapter and the publisher's
 * RewardedListener. createAdObject hands out internalListener. When that listener reports
 * availability, FyberAdEventBuilder builds a fresh adapter, and later show, click and hide events
 * are mirrored to it. Every event, with or without adapter work, is passed on to the publisher's
 * listener.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class RewardedAdWrapper3 extends AdWrapper2<FyberRewardedAd> {

    /**
     * The publisher's listener. It is final, so it stays the same object for the wrapper's whole
     * life.
     */
    public final RewardedListener rewardedListener;

    public RewardedAdWrapper3(@NonNull AdEventReporter adOverrideHandler,
                              @Nullable AHListener listener,
                              @NonNull FyberRewardedAd ad,
                              @NonNull RewardedListener rewardedListener) {
        super(adOverrideHandler, listener, ad, AdFormat.REWARDED);
        this.rewardedListener = rewardedListener;
        setupListeners();
    }

    /**
     * No listener is saved or attached: the publisher's listener comes in through the constructor,
     * and internalListener is delivered only by createAdObject.
     */
    @Override
    public void saveOriginalListener() {

    }

    @Nullable
    @Override
    public Object createAdObject() {
        return internalListener;
    }

    @Override
    public void attachListener() {

    }

    @NonNull
    public AdRequestInfo createAdInfo(FyberRewardedAd ad, String adUnitId, Object adManagerRequest) {
        // The ad's placement id is its unit id; the load path passes no unit id of its own.
        AdRequestInfo info = new AdRequestInfo(AdSdk.FYBER, ad, ad.getPlacementId());
        info.setPlacementId(ad.getPlacementId());
        return info;
    }

    public final RewardedListener internalListener = new RewardedListener() {

        @Override
        public void onAvailable(@NonNull String placement) {
            // Releases the adapter from any previous availability, so each one gets its own
            // adapter.
            releaseAdapter();
            AdRequestInfo info = createAdInfo(adRef.get(), null, null);
            // Overrides the ad's own placement id with the one from the event.
            info.setPlacementId(placement);
            adapter = new FyberAdEventBuilder().createWrapper(context, listener, null, info, adRef.get());
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }

            if (rewardedListener != null) {
                rewardedListener.onAvailable(placement);
            }
        }

        @Override
        public void onShow(@NonNull String placement, @NonNull ImpressionData impressionData) {
            // The adapter exists only after onAvailable, so events that arrive before it are just
            // forwarded.
            if (adapter != null) {
                adapter.onAdViewAttached(adRef.get());
            }

            if (rewardedListener != null) {
                rewardedListener.onShow(placement, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placement) {

            if (adapter != null) {
                // A click reaches the adapter before the publisher sees it; show and hide follow
                // the same order.
                adapter.onAdClicked();
            }

            if (rewardedListener != null) {
                rewardedListener.onClick(placement);
            }
        }

        @Override
        public void onHide(@NonNull String placement) {
            if (adapter != null) {
                adapter.onAdClosed();
            }

            if (rewardedListener != null) {
                rewardedListener.onHide(placement);
            }
        }

        // From here on, events are only forwarded with no adapter work, so failures and
        // completions never reach the adapter.
        @Override
        public void onShowFailure(@NonNull String placement, @NonNull ImpressionData impressionData) {
            if (rewardedListener != null) {
                rewardedListener.onShowFailure(placement, impressionData);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placement) {
            if (rewardedListener != null) {
                rewardedListener.onUnavailable(placement);
            }
        }

        @Override
        public void onCompletion(@NonNull String placement, boolean completed) {
            if (rewardedListener != null) {
                rewardedListener.onCompletion(placement, completed);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placement) {
            if (rewardedListener != null) {
                rewardedListener.onRequestStart(placement);
            }
        }
    };
}
