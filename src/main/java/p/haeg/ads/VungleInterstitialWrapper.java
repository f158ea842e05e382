/*
 * Wraps a Vungle interstitial so that playCallback, the object createAdObject returns, reports
 * each show to a tracking adapter and then forwards the events to the caller's PlayAdCallback. No
 * original listener is saved or attached, so events reach the adapter only through that returned
 * callback. Each onAdStart builds a fresh adapter from the held ad. End and click events update
 * the adapter only when one exists.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialWrapper extends AdWrapper2<VungleInterstitialAd> {

    public final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            // A new adapter is made for each start, so state from an earlier show is not reused;
            // the earlier one is released first.
            releaseAdapter();
            // The request info is built from the ad held in adRef, through createAdInfo.
            adapter = new VungleInterstitialAdapter(context, listener, null, createAdInfo(adRef.get(), null, null));
            adapter.onAdViewAttached(adRef);

            if (callback != null)
                callback.onAdStart(placementId);
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // The end event with completion flags both closes and stops the adapter, while the
            // one-argument form below only closes it.
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }

            if (callback != null)
                callback.onAdEnd(placementId, completed, isCTAClicked);
        }

        @Override
        public void onAdEnd(String placementId) {
            if (adapter != null) {
                adapter.onAdClosed();
            }

            if (callback != null)
                callback.onAdEnd(placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            if (adapter != null) {
                // A click is recorded on the adapter before it is passed on to the caller.
                adapter.onAdClicked();
            }

            if (callback != null)
                callback.onAdClick(placementId);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            if (callback != null)
                callback.onAdLeftApplication(placementId);
        }

        // The creative id is received here but neither tracked nor forwarded.
        public void creativeId(String creativeId) {

        }

        @Override
        public void onAdRewarded(String placementId) {
            if (callback != null)
                callback.onAdRewarded(placementId);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            if (callback != null)
                callback.onError(placementId, exception);
        }

        @Override
        public void onAdViewed(String placementId) {
            if (callback != null)
                callback.onAdViewed(placementId);
        }
    };
    /**
     * This is the caller's callback. It is assigned in the constructor after playCallback's
     * initializer has run, which works because the anonymous methods read it only when they are
     * invoked.
     */
    public final PlayAdCallback callback;

    public VungleInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull VungleInterstitialAd adObj, @NonNull PlayAdCallback callback) {
        super(context, listener, adObj, AdFormat.INTERSTITIAL);
        this.callback = callback;
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
        //nothing to save
    }

    @NonNull
    @Override
    public Object createAdObject() {
        return playCallback;
    }

    @Override
    public void attachListener() {
        //we attach through the callback
    }

    @NonNull
    public AdRequestInfo createAdInfo(VungleInterstitialAd adObj, String integration, Object adSize) {
        // integration and adSize are ignored; the info uses Vungle, the ad and the ad's placement
        // reference id.
        return new AdRequestInfo(AdSdk.VUNGLE, adObj, adObj.getPlacementReferenceId());
    }
}
