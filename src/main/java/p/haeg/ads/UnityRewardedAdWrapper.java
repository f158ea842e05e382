/*
 * Connects the global Unity Ads listener to one wrapped UnityRewardedAd. Each callback first
 * checks that the reported placement id matches the ad's, ignoring case. A ready event replaces
 * the current RewardedAdSession with a new one and reports the load. A start event attaches the
 * view, and a finish event closes and then stops the session. release unregisters the listener
 * from UnityAds before the base release.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.unity.rewarded.UnityRewardedAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityRewardedAdWrapper extends AdWrapper2<UnityRewardedAd> {
    public final UnityAdsListener listener4;

    public UnityRewardedAdWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull UnityRewardedAd adRef) {
        super(context, listener, adRef, AdFormat.REWARDED);
        // Assigned before setupListeners so the listener exists when the hooks below run.
        listener4 = new UnityAdsListener();
        setupListeners();
    }

    @Override
    @Nullable
    public Object createAdObject() {
        return null;
    }

    @Override
    public void attachListener() {}

    @Override
    public void saveOriginalListener() {
        // The listener stays registered with UnityAds until release removes it.
        UnityAds.addListener(listener4);
    }

    @NonNull
    public AdRequestInfo createAdInfo(UnityRewardedAd adRef, String arg1, Object bundle) {

        // The ad's placement id serves as the request's ad unit; arg1 becomes the placement info
        // and bundle is unused.
        AdRequestInfo wrapper = new AdRequestInfo(AdSdk.UNITY, adRef, adRef.getPlacementId());

        wrapper.setPlacementInfo(arg1);

        return wrapper;
    }

    @Override
    public void release() {
        UnityAds.removeListener(listener4);
        super.release();
    }

    public class UnityAdsListener implements IUnityAdsListener {
        public final UnityRewardedAdWrapper owner;

        public UnityAdsListener() {
            owner = UnityRewardedAdWrapper.this;
        }

        @Override
        public void onUnityAdsReady(String s) {
            // Callbacks for a collected ad, or for another placement, are ignored.
            UnityRewardedAd ad = adRef.get();
            if (ad == null || !s.equalsIgnoreCase(ad.getPlacementId())) {
                return;
            }
            // The previous session is released first, so at most one session is active per
            // wrapper.
            releaseAdapter();

            // createAdInfo receives null, so the new session's placement info is null.
            adapter = new RewardedAdSession(context, listener,
                    null, createAdInfo(ad, null, null), ad);

            adapter.onAdLoaded(ad);
        }

        @Override
        public void onUnityAdsStart(String s) {
            UnityRewardedAd ad = adRef.get();
            if (ad == null || !s.equalsIgnoreCase(ad.getPlacementId())) {
                return;
            }
            if (adapter != null) {
                adapter.onAdViewAttached(ad);
            }
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            UnityRewardedAd ad = adRef.get();
            if (ad == null || !s.equalsIgnoreCase(ad.getPlacementId())) {
                return;
            }
            if (adapter != null) {
                // The close event is reported before the session is stopped.
                adapter.onAdClosed();
                adapter.onStop();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }
}
