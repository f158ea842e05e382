/*
 * Wraps an AdMob rewarded-interstitial load so the SDK sees the ad before the app does:
 * internalLoadCallback is handed out for the load, and on success the ad is stored in the holder
 * adRef, the serving adapter class is picked from the response, and an adapter is built and fed
 * the ad off the main thread. Then, on the main thread, the app's load callback runs, and the
 * app's full-screen callback is read from the ad and replaced by internalFullScreenCallback, which
 * reports show, click and close to the adapter before forwarding each event to the app. release
 * puts the app's callback back and stops load forwarding.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Wraps an AdMob rewarded interstitial held in an AHAdmobRewardedInterstitialAd (the twin of GamRewardedInterstitialWrapper):
 * the SDK's load and full-screen callbacks run first, then forward to the app's.
 */
public class AdMobRewardedInterstitialWrapper extends AdWrapper2<AHAdmobRewardedInterstitialAd> {
    /**
     * The app's load callback; null after release, and each forward checks for that.
     */
    public RewardedInterstitialAdLoadCallback loadCallback;
    /**
     * The app's full-screen callback, captured from the ad after the app's onAdLoaded; null before
     * then.
     */
    public FullScreenContentCallback fullScreenCallback;

    public AdMobRewardedInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AHAdmobRewardedInterstitialAd adRef, @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        // With no holder given, a new empty AHAdmobRewardedInterstitialAd is made for the loaded
        // ad to be stored in.
        super(context, listener, adRef != null ? adRef : new AHAdmobRewardedInterstitialAd(), AdFormat.REWARDED_INTERSTITIAL);
        this.loadCallback = loadCallback;
    }

    /**
     * Empty because the app's full-screen callback can only be captured once an ad has loaded,
     * which happens in internalLoadCallback.onAdLoaded.
     */
    @Override
    public void saveOriginalListener() {
    }

    /** The load callback to hand to RewardedInterstitialAd.load in place of the app's. */
    @Nullable
    @Override
    public Object createAdObject() {
        return internalLoadCallback;
    }

    @Override
    public void attachListener() {
        // Has no effect while the holder holds no loaded ad.
        if (adRef.get() != null && adRef.get().getRewardedInterstitialAd() != null) {
            adRef.get().getRewardedInterstitialAd().setFullScreenContentCallback(internalFullScreenCallback);
        }
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(@NonNull AHAdmobRewardedInterstitialAd ad, @Nullable String adUnitId, @Nullable Object extra) {
        // Expects the holder to contain the loaded ad and uses its own unit id; adUnitId and extra
        // are ignored.
        return new AdRequestInfo(AdSdk.ADMOB, ad.getRewardedInterstitialAd(), ad.getRewardedInterstitialAd().getAdUnitId());
    }

    public final RewardedInterstitialAdLoadCallback internalLoadCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
            super.onAdLoaded(ad);
            releaseAdapter();
            // Without a holder the load stops here: no adapter is built and the app is not told of
            // the load.
            if (adRef.get() == null) return;
            // Must precede createAdInfo, which reads the ad from the holder.
            adRef.get().setRewardedInterstitialAd(ad);
            // The first adapter that answered without error served the ad; with none, the AdMob
            // adapter is used.
            String adapterClassName = null;
            // Example: responses [A with an error, B with an empty class name, C clean] give C; if
            // no entry is clean, adapterClassName stays null and the fallback below is taken.
            for (AdapterResponseInfo response : ad.getResponseInfo().getAdapterResponses()) {
                if (response.getAdError() == null && !TextUtils.isEmpty(response.getAdapterClassName())) {
                    adapterClassName = response.getAdapterClassName();
                    break;
                }
            }
            AdRequestInfo adInfo = createAdInfo(adRef.get(), null, null);
            if (adapterClassName != null) {
                // Response and serving class are recorded only when a serving adapter was found.
                AdLoadTracker.reportResponse(ad.getResponseInfo(), adInfo);
                AdLoadTracker.reportAdapter(ad, adInfo, adapterClassName);
                adapter = AdSdkResolver.createRewardedInterstitial(AdSdk.ADMOB, adInfo.hasPlacementInfo(), adapterClassName, context, listener, adInfo, ad);
            } else {
                // This constructor already loads its config and calls loadAd; the background task
                // below then calls its onAdLoaded. No response data is recorded on this path.
                adapter = new AdMobRewardedInterstitialAd(context, listener, null, adInfo, ad);
            }
            // The adapter inspects the ad off the main thread; then, on the main thread, the app
            // hears of the load, its full-screen callback is kept and the wrapper's put in front.
            AppExecutor.getInstance().runInBackgroundWithCallback(new TaskCallable(() -> {
                if (adapter != null) adapter.onAdLoaded(ad);
            }), result -> AdUtils2.runOnMainThread(() -> {
                if (loadCallback != null) loadCallback.onAdLoaded(ad);
                // Read after the app's onAdLoaded, so a callback the app set there is the one
                // kept; attachListener then puts the wrapper's callback on the ad.
                fullScreenCallback = ad.getFullScreenContentCallback();
                attachListener();
            }));
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            super.onAdFailedToLoad(error);
            // Failures are only forwarded; nothing on the SDK side changes.
            if (loadCallback != null) loadCallback.onAdFailedToLoad(error);
        }
    };

    public final FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The rewarded interstitial itself is passed to the adapter as the attached view,
            // which lets the adapter look for the AdMob activity.
            if (adapter != null && adRef.get() != null) adapter.onAdViewAttached(adRef.get().getRewardedInterstitialAd());
            if (fullScreenCallback != null) fullScreenCallback.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            // The app hears of the failure before the ad's callback is cleared and the holder
            // emptied.
            clearAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Order: the adapter is told of the close and released, then the app's callback runs,
            // and the holder is cleared last.
            if (adapter != null) adapter.onAdClosed();
            releaseAdapter();
            if (fullScreenCallback != null) fullScreenCallback.onAdDismissedFullScreenContent();
            clearAd();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            // Impressions go only to the app.
            if (fullScreenCallback != null) fullScreenCallback.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // Clicks go to the adapter first, then the app.
            if (adapter != null) adapter.onAdClicked();
            if (fullScreenCallback != null) fullScreenCallback.onAdClicked();
        }

        // A dismissed or failed ad is unhooked and dropped from the holder.
        void clearAd() {
            if (adRef.get() == null) return;
            if (adRef.get().getRewardedInterstitialAd() != null) adRef.get().getRewardedInterstitialAd().setFullScreenContentCallback(null);
            // The holder is empty afterwards, so attachListener and release skip their work until
            // the next load.
            adRef.get().setRewardedInterstitialAd(null);
        }
    };

    @Override
    public void release() {
        // The app's own callback goes back on the ad.
        if (adRef.get() != null && adRef.get().getRewardedInterstitialAd() != null) {
            // If the main-thread step after load has not yet run, fullScreenCallback is null and
            // null is set on the ad.
            adRef.get().getRewardedInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        super.release();
        // Cleared after super.release, so a load result arriving later is not forwarded to the
        // app.
        loadCallback = null;
    }
}
