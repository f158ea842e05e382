/*
 * Intercepts a Google Ad Manager interstitial's load and full-screen callbacks so the SDK can
 * observe them while still forwarding every event to the app's own callbacks. The internal load
 * callback, exposed by createAdObject, stores the loaded ad on adRef and reports it. When
 * AdSdkResolver maps the mediation adapter to a known SDK, it builds an adapter around a possibly
 * deeper SDK object, notifies it off the main thread, then forwards the load and swaps in the
 * internal full-screen callback. That callback relays each event to the adapter and to the
 * callback it replaced, and release puts the replaced one back.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

public class GamInterstitialAdWrapper extends AdWrapper2<AHGamInterstitialAd> {

    /**
     * The app's load callback; release sets it to null, so results arriving afterwards are not
     * forwarded.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;
    /**
     * The callback the ad carried before the internal one was attached; events are relayed to it
     * and release restores it on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * What the adapter receives: the SDK-level object found by swapForSdkWrapper, or the Ad
     * Manager ad itself when none was found.
     */
    public Object adObject;

    public GamInterstitialAdWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AHGamInterstitialAd adRef, @NonNull AdManagerInterstitialAdLoadCallback loadCallback) {
        super(context, listener, adRef, AdFormat.INTERSTITIAL);
        this.loadCallback = null;
        this.adObject = null;
        this.loadCallback = loadCallback;
        setupListeners();
    }

    /**
     * Only MINTEGRAL and APPLOVIN are searched, and only when their class is on the classpath; a
     * null result from AdObjectFinder, any other SDK or a missing class returns the input
     * unchanged.
     */
    @NonNull
    public Object swapForSdkWrapper(AdSdk adSdk, @NonNull Object adObject) {
        switch (adSdk) {
            case MINTEGRAL:
                if (AdUtils2.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    Object sdkObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT, MBridgeCustomAdapterInterstitialVideoNative.class, adObject, 6);
                    return sdkObject == null ? adObject : sdkObject;
                }
                break;
            case APPLOVIN:
                if (AdUtils2.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    Object sdkObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AppLovinSdk.class, adObject, 10);
                    return sdkObject == null ? adObject : sdkObject;
                }
                break;
        }
        return adObject;
    }

    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        // Loading the ad with this callback is what routes results into handleAdLoaded.
        return internalLoadCallback;
    }

    @Override
    public void attachListener() {
        // Does nothing until handleAdLoaded has stored an ad on adRef, then replaces the ad's
        // current callback with the internal one.
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(internalFullScreenCallback);
        }
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(AHGamInterstitialAd adRef, String placementInfo, Object adObject) {
        return new AdRequestInfo(AdSdk.GAM, adRef.getGamInterstitialAd(), adRef.getGamInterstitialAd().getAdUnitId());
    }

    public final AdManagerInterstitialAdLoadCallback internalLoadCallback = new AdManagerInterstitialAdLoadCallback() {

        public void handleAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            AdSdk adSdk;
            String mediationNetwork;
            releaseAdapter();
            adRef.get().setInterstitialAd(interstitialAd);
            // Without response info the network falls back to GAM's own name, so resolveSdk always
            // gets a value.
            if (interstitialAd.getResponseInfo() != null) {
                mediationNetwork = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            } else {
                mediationNetwork = AdSdk.GAM.getName();
            }
            AdRequestInfo resAdInfo = createAdInfo(adRef.get(), null, null);
            AdLoadTracker.reportResponse(interstitialAd.getResponseInfo(), resAdInfo);
            AdLoadTracker.reportAdapter(interstitialAd, resAdInfo, mediationNetwork);
            // Null means no known mediated SDK: the load is forwarded at once, no adapter is built
            // and the internal full-screen callback is not attached.
            if ((adSdk = AdSdkResolver.resolveSdk(AdSdk.GAM, false, mediationNetwork, AdFormat.INTERSTITIAL)) == null) {
                if (loadCallback != null)
                    loadCallback.onAdLoaded(interstitialAd);
            } else {
                adObject = swapForSdkWrapper(adSdk, adRef.get().getGamInterstitialAd());
                adapter = AdSdkResolver.createInterstitialForSdk(context, listener, null, resAdInfo, adObject, adSdk);
                // The adapter's onAdLoaded runs off the main thread, and only after it completes
                // is the app called on the main thread. The ad's callback is saved after the app's
                // onAdLoaded, so one the app sets there is kept, and before attachListener, which
                // would otherwise save the internal callback and relay events to itself.
                AppExecutor.getInstance().runInBackgroundWithCallback(new TaskCallable(() -> {
                    if (adapter != null)
                        adapter.onAdLoaded(adObject);
                }), result -> AdUtils2.runOnMainThread(() -> {
                    if (loadCallback != null)
                        loadCallback.onAdLoaded(interstitialAd);
                    fullScreenCallback = interstitialAd.getFullScreenContentCallback();
                    attachListener();
                }));
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            if (loadCallback != null)
                loadCallback.onAdFailedToLoad(error);
        }

        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            handleAdLoaded(interstitialAd);
        }
    };

    public final FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // Prefers the SDK-level object from the load and falls back to the Ad Manager ad.
            if (adapter != null) {
                if (adObject != null) {
                    adapter.onAdViewAttached(adObject);
                } else if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                    adapter.onAdViewAttached(adRef.get().getGamInterstitialAd());
                }
            }
            if (fullScreenCallback != null)
                fullScreenCallback.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null)
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            // After a failed show, the callback is cleared and the ad is removed from adRef, so
            // later attachListener calls find nothing to attach to.
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null)
                adRef.get().setInterstitialAd(null);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // The adapter hears of the close before it is released and before the app's callback
            // runs.
            if (adapter != null)
                adapter.onAdClosed();
            releaseAdapter();
            if (fullScreenCallback != null)
                fullScreenCallback.onAdDismissedFullScreenContent();
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null)
                adRef.get().setInterstitialAd(null);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null)
                fullScreenCallback.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adapter != null)
                adapter.onAdClicked();

            if (fullScreenCallback != null)
                fullScreenCallback.onAdClicked();
        }
    };

    @Override
    public void release() {
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            // Restores the callback saved at load, which may be null, before the wrapper's own
            // state is released.
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        adObject = null;
        super.release();
        loadCallback = null;
    }
}
