/*
 * Follows an interstitial through global listener events, matched by placement id, and keeps an
 * adapter in step with them. A ready event for this ad's surfacing id replaces the adapter with a
 * fresh UnityInterstitialAd2 and reports it loaded. A start event builds an adapter if none exists
 * and reports the view attached. A finish event closes and stops the adapter. saveOriginalListener
 * registers the listener with UnityAds, and release removes it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitial extends AdWrapper2<UnityInterstitialAd> {

    public final UnityAdsListener unityListener;

    public UnityInterstitial(@NonNull AdEventReporter AdEventReporter, @Nullable AHListener listener, @NonNull UnityInterstitialAd ad) {
        super(AdEventReporter, listener, ad, AdFormat.INTERSTITIAL);
        unityListener = new UnityAdsListener();
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
        UnityAds.addListener(unityListener);
    }

    @Override
    public void attachListener() {

    }

    @Nullable
    @Override
    public Object createAdObject() {
        return null;
    }

    public class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            UnityInterstitialAd ad = adRef.get();
            // The match ignores case, events for other placements are ignored, and once the weak
            // reference is cleared every event is dropped.
            if (ad != null && placementId.equalsIgnoreCase(ad.getSurfacingId())) {
                releaseAdapter();
                // Any earlier adapter is released first and a fresh one is built for the newly
                // ready ad.
                adapter = new UnityInterstitialAd2(context, listener, null, createAdInfo(ad, null, null), ad);
                adapter.onAdLoaded(ad);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            UnityInterstitialAd ad = adRef.get();
            if (ad != null && placementId.equalsIgnoreCase(ad.getSurfacingId())) {
                // A start with no earlier ready event builds and loads the adapter here, so the
                // attach call still follows a load.
                if (adapter == null) {
                    adapter = new UnityInterstitialAd2(context, listener, null, createAdInfo(ad, null, null), ad);
                    adapter.onAdLoaded(ad);
                    adapter.onAdViewAttached(ad);
                } else {
                    adapter.onAdViewAttached(ad);
                }
            }

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            UnityInterstitialAd ad = adRef.get();
            if (ad != null && placementId.equalsIgnoreCase(ad.getSurfacingId())) {
                if (adapter != null) {
                    adapter.onAdClosed();
                    adapter.onStop();
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

        }

    }

    @NonNull
    public AdRequestInfo createAdInfo(UnityInterstitialAd adObject, String linkCrid, Object source) {
        // The surfacing id serves as the request's placement, and linkCrid becomes the network
        // name.
        AdRequestInfo adInfo = new AdRequestInfo(AdSdk.UNITY, adObject, adObject.getSurfacingId());
        adInfo.setNetworkName(linkCrid);
        return adInfo;
    }

    @Override
    public void release() {
        // The global listener is removed before the rest of release, so UnityAds stops calling
        // into this wrapper.
        UnityAds.removeListener(unityListener);
        super.release();
    }
}
