/*
 * Puts the SDK between an AdMob interstitial load and the app: the app's load callback is kept,
 * and createAdObject hands out internalLoadCallback to be passed to the load in its place. On
 * load, the ad is stored in the shared holder adRef, its response is recorded and an adapter for
 * the serving network is built and fed the ad off the main thread; only then does the app hear of
 * the load. After that the app's full-screen callback is read off the ad and replaced by
 * internalFullScreenCallback, which calls the adapter and then the app for each event. release
 * puts the app's callback back.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Wraps an AdMob interstitial held in an AHAdMobInterstitialAd (the twin of
 * GamInterstitialAdWrapper): the SDK's load and full-screen callbacks run first, then forward to
 * the app's.
 */
public class AdMobInterstitialWrapper extends AdWrapper2<AHAdMobInterstitialAd> {

    /**
     * The app's load callback; release sets it to null, after which load results are no longer
     * forwarded to the app.
     */
    public InterstitialAdLoadCallback loadCallback;
    /**
     * The app's full-screen callback, read from the ad after the app's onAdLoaded has run; null
     * until then.
     */
    public FullScreenContentCallback fullScreenCallback;

    public AdMobInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AHAdMobInterstitialAd adRef, @NonNull InterstitialAdLoadCallback loadCallback) {
        super(context, listener, adRef, AdFormat.INTERSTITIAL);
        this.loadCallback = loadCallback;
        setupListeners();
    }

    /**
     * Left empty because the app's full-screen callback is captured later, once an ad has loaded,
     * in internalLoadCallback.onAdLoaded.
     */
    @Override
    public void saveOriginalListener() {
    }

    /** The load callback to hand to InterstitialAd.load in place of the app's. */
    @Nullable
    @Override
    public Object createAdObject() {
        return internalLoadCallback;
    }

    @Override
    public void attachListener() {
        // Has no effect until the holder holds a loaded ad.
        if (adRef.get() != null && adRef.get().getAdMobInterstitialAd() != null) {
            adRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(internalFullScreenCallback);
        }
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(@NonNull AHAdMobInterstitialAd ad, @Nullable String adUnitId, @Nullable Object extra) {
        // Expects the holder to already hold the loaded ad, whose own unit id is used; adUnitId
        // and extra are ignored.
        return new AdRequestInfo(AdSdk.ADMOB, ad.getAdMobInterstitialAd(), ad.getAdMobInterstitialAd().getAdUnitId());
    }

    public final InterstitialAdLoadCallback internalLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            releaseAdapter();
            // The ad must be in the holder before createAdInfo runs, since createAdInfo reads the
            // ad and its unit id from there.
            adRef.get().setInterstitialAd(interstitialAd);
            // Without response info the name falls back to AdMob's own, and that same string is
            // also passed to reportAdapter as the adapter class.
            String mediationNetwork = interstitialAd.getResponseInfo() != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
            AdRequestInfo adInfo = createAdInfo(adRef.get(), null, null);
            AdLoadTracker.reportResponse(interstitialAd.getResponseInfo(), adInfo);
            AdLoadTracker.reportAdapter(interstitialAd, adInfo, mediationNetwork);
            AdSdk adSdk = AdSdkResolver.resolveSdk(AdSdk.ADMOB, false, mediationNetwork, AdFormat.INTERSTITIAL);
            // No handled network: the app hears of the load at once, and nothing is watched.
            if (adSdk == null) {
                if (loadCallback != null) loadCallback.onAdLoaded(interstitialAd);
                return;
            }
            // The adapter field is shared with internalFullScreenCallback, which reports show,
            // click and close to it.
            adapter = AdSdkResolver.createInterstitialForSdk(context, listener, null, adInfo, interstitialAd, adSdk);
            // The adapter inspects the ad off the main thread; then, on the main thread, the app
            // hears of the load, its full-screen callback is kept and the wrapper's put in front.
            AppExecutor.getInstance().runInBackgroundWithCallback(new TaskCallable(() -> {
                if (adapter != null) adapter.onAdLoaded(interstitialAd);
            }), result -> AdUtils2.runOnMainThread(() -> {
                if (loadCallback != null) loadCallback.onAdLoaded(interstitialAd);
                // Read after the app's onAdLoaded, so a callback the app sets there is the one
                // kept; attachListener then swaps in the wrapper's own.
                fullScreenCallback = interstitialAd.getFullScreenContentCallback();
                attachListener();
            }));
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            super.onAdFailedToLoad(error);
            // A failed load goes straight to the app; the holder, adapter and request info are
            // left untouched.
            if (loadCallback != null) loadCallback.onAdFailedToLoad(error);
        }
    };

    public final FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The interstitial itself is passed as the attached view.
            if (adapter != null && adRef.get() != null) adapter.onAdViewAttached(adRef.get().getAdMobInterstitialAd());
            if (fullScreenCallback != null) fullScreenCallback.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            // The app hears of the failure before the ad is unhooked and dropped.
            clearAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Order: the adapter hears of the close and is released, then the app's callback runs,
            // and the holder is cleared last.
            if (adapter != null) adapter.onAdClosed();
            releaseAdapter();
            if (fullScreenCallback != null) fullScreenCallback.onAdDismissedFullScreenContent();
            clearAd();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            // Impressions go only to the app, not to the adapter.
            if (fullScreenCallback != null) fullScreenCallback.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adapter != null) adapter.onAdClicked();
            if (fullScreenCallback != null) fullScreenCallback.onAdClicked();
        }

        // A dismissed or failed ad is unhooked and dropped from the holder.
        void clearAd() {
            if (adRef.get() == null) return;
            if (adRef.get().getAdMobInterstitialAd() != null) adRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(null);
            // Afterwards the holder holds no ad, so attachListener and release skip their work
            // until the next load.
            adRef.get().setInterstitialAd(null);
        }
    };

    @Override
    public void release() {
        // The app's own callback goes back on the ad.
        if (adRef.get() != null && adRef.get().getAdMobInterstitialAd() != null) {
            // If release comes before the main-thread step after load has run, fullScreenCallback
            // is still null and null is set on the ad.
            adRef.get().getAdMobInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        super.release();
        // Cleared after super.release, so any load result arriving later is not forwarded to the
        // app.
        loadCallback = null;
    }
}
