/*
 * Sits between a Google Mobile Ads InterstitialAd and the publisher's callbacks, reporting load
 * and display events to an adapter. createAdObject hands out internalLoadCallback. When that
 * callback fires, the wrapper reports the response, builds the adapter through AdSdkResolver,
 * forwards the load to the publisher, saves the publisher's FullScreenContentCallback and installs
 * its own. internalFullScreenCallback then notifies the adapter and forwards each event, and
 * release puts the saved callback back on the ad.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdWrapper2 extends AdWrapper2<InterstitialAd> {
    /**
     * The publisher's load callback. It is cleared in release, after which load events are no
     * longer forwarded.
     */
    public InterstitialAdLoadCallback adLoadCallback = null;
    /**
     * The publisher's full-screen callback as read from the ad after load; null until then.
     */
    public FullScreenContentCallback fullScreenCallback;

    public InterstitialAdWrapper2(@NonNull AdEventReporter adOverrideHandler,
                                  @Nullable AHListener listener,
                                  @NonNull InterstitialAd ad,
                                  @NonNull InterstitialAdLoadCallback adLoadCallback
    ) {
        super(adOverrideHandler, listener, ad, AdFormat.INTERSTITIAL);
        this.adLoadCallback = adLoadCallback;
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return internalLoadCallback;
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setFullScreenContentCallback(internalFullScreenCallback);
        }
    }

    public final InterstitialAdLoadCallback internalLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);

            // Adapter setup, forwarding and the callback swap all run in one main-thread task, in
            // this order.
            AdUtils2.runOnMainThread(() -> {
                releaseAdapter();
                String networkName;
                if (interstitialAd != null) {
                    // Uses the mediation adapter class name as the network name, falling back to
                    // the AdMob name.
                    networkName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                } else {
                    networkName = AdSdk.ADMOB.getName();
                }
                AdRequestInfo info = createAdInfo(adRef.get(), null, null);
                AdLoadTracker.reportResponse(interstitialAd.getResponseInfo(), info);
                AdLoadTracker.reportAdapter(interstitialAd, info, networkName);
                adapter = AdSdkResolver.createInterstitial(AdSdk.ADMOB, info.hasPlacementInfo(), networkName, context, listener, info, adRef.get());
                 if (adapter != null) {
                     adapter.onAdLoaded(adRef.get());
                 }
                 if (adLoadCallback != null) {
                     adLoadCallback.onAdLoaded(interstitialAd);
                 }
                 // Keep the publisher's callback so events can be forwarded to it
                 fullScreenCallback = interstitialAd.getFullScreenContentCallback();
                 attachListener();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (adLoadCallback != null) {
                adLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    /**
     * Forwards every event to the saved publisher callback, adding adapter work on show and
     * dismissal.
     */
    public final FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();

            if (adapter != null && adRef.get() != null) {
                adapter.onAdViewAttached(adRef.get());
            }

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            if (adRef != null && adRef.get() != null) {
                // After a failed show the ad has no callback until release restores the
                // publisher's.
                adRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();

            // Dismissal ends the adapter's work before the publisher hears of it.
            releaseAdapter();

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }

            if (adRef != null && adRef.get() != null) {
                adRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }
    };

    @Override
    public void release() {
        // Restore the publisher's original callback on the ad
        if (adRef != null && adRef.get() != null) {
            // Puts back the callback saved on load, or null if the ad never loaded through this
            // wrapper.
            adRef.get().setFullScreenContentCallback(fullScreenCallback);
        }
        super.release();
        adLoadCallback = null;
    }

    @NonNull
    public AdRequestInfo createAdInfo(InterstitialAd ad, String adUnitId, Object adManagerRequest) {
        // adUnitId and adManagerRequest are ignored; the unit id comes from the ad itself.
        return new AdRequestInfo(AdSdk.ADMOB, ad, ad.getAdUnitId());
    }

}
