/*
 * Wraps a MAX rewarded ad with an internal MaxRewardedAdListener that forwards callbacks to the
 * app's listener while feeding a per-network adapter. On each load it resolves the mediated
 * network, digs out that network's own ad object where it can and builds an adapter for it;
 * display, click and hide callbacks then reach that adapter before the app listener. The
 * rewardSent flag, shared by the display and video-start callbacks, makes the view-attached report
 * happen once per loaded ad, and release or releaseAdapter clears it for the next load.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdWrapper extends AdWrapper2<MaxRewardedAd> {

    public final MaxRewardedAdListener rewardedListener;
    /**
     * Set by whichever of onAdDisplayed and onRewardedVideoStarted runs first while an adapter
     * exists.
     */
    public AtomicBoolean rewardSent = new AtomicBoolean(false);
    /**
     * Starts at construction time, so a click within 200 ms of creating the wrapper is also
     * dropped.
     */
    public long lastClickTime;

    public RewardedAdWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull MaxRewardedAd adObject, @NonNull MaxRewardedAdListener rewardedListener) {
        super(context, listener, adObject, AdFormat.REWARDED);
        this.rewardedListener = rewardedListener;
        // Runs after rewardedListener is assigned, so the forwarding target is already in place.
        setupListeners();
        lastClickTime = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return adListener;
    }

    @Override
    public void saveOriginalListener() {
    }

    @Override
    public void attachListener() {

    }

    public final MaxRewardedAdListener adListener = new MaxRewardedAdListener() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Drops any adapter left from a previous load and clears rewardSent, so this ad gets
            // its own view-attached report.
            releaseAdapter();
            AdRequestInfo maxInfo = createAdInfo(adRef.get(), null, null);
            maxInfo.setNetworkName(ad.getCreativeId());
            maxInfo.setPlacementId(ad.getNetworkPlacement());
            maxInfo.setBundle(AdUtils.INSTANCE.extractCredentials(ad));
            String classNameSdk = AdUtils.INSTANCE.resolveAdapterClassName(ad);
            AdSdk sdkAdapter = AdSdkResolver.resolveSdk(AdSdk.MAX, false, classNameSdk, AdFormat.REWARDED);
            // When no mediated SDK is resolved from the adapter class name, the load is only
            // forwarded to the app listener and no adapter is created.
            if (sdkAdapter == null) {
                if (rewardedListener != null) {
                    rewardedListener.onAdLoaded(ad);
                }
                return;
            }
            Object pureAd = resolveAdObject(sdkAdapter, ad);
            // The adapter sees the load before the app listener does; if creation returns null,
            // only the forward happens.
            adapter = AdSdkResolver.createRewardedForSdk(context, listener, null, maxInfo, pureAd, sdkAdapter);
            if (adapter != null) {
                adapter.onAdLoaded(pureAd);
            }
            if (rewardedListener != null) {
                rewardedListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            if (adapter != null) {
                // Example: onAdDisplayed arrives first, sets rewardSent and reports the attach; a
                // later onRewardedVideoStarted finds the flag set and only forwards. Without an
                // adapter the flag is left untouched.
                if (rewardSent.get()) {
                    if (rewardedListener != null) {
                        rewardedListener.onRewardedVideoStarted(ad);
                    }
                    return;
                }
                rewardSent.set(true);
                adapter.onAdViewAttached(adRef.get());
            }
            if (rewardedListener != null) {
                rewardedListener.onRewardedVideoStarted(ad);
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            if (rewardedListener != null) {
                rewardedListener.onRewardedVideoCompleted(ad);
            }
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            if (rewardedListener != null) {
                rewardedListener.onUserRewarded(ad, reward);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (adapter != null) {
                if (rewardSent.get()) {
                    if (rewardedListener != null) {
                        rewardedListener.onAdDisplayed(ad);
                    }
                    return;
                }
                rewardSent.set(true);
                adapter.onAdViewAttached(adRef.get());
            }
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (adapter != null) {
                // The adapter is told the ad closed and then stopped, before the app listener
                // hears of it.
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (rewardedListener != null) {
                rewardedListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // Example: with lastClickTime at 1000, a click at 1150 gives 150 and is dropped
            // without updating lastClickTime or reaching either listener; a click at 1250 gives
            // 250 and is accepted.
            long now = System.currentTimeMillis();
            long elapsed = now - lastClickTime;
            // Ignore repeated clicks within 200 ms
            if (elapsed < 200L) {
                return;
            }
            lastClickTime = now;
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (rewardedListener != null) {
                rewardedListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (rewardedListener != null) {
                rewardedListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (rewardedListener != null) {
                rewardedListener.onAdDisplayFailed(ad, error);
            }
        }
    };

    @Override
    public void release() {
        super.release();
        rewardSent.set(false);
    }

    @Override
    public void releaseAdapter() {
        super.releaseAdapter();
        // Clearing the flag with the adapter keeps an earlier ad's attach state from blocking the
        // next ad's report.
        rewardSent.set(false);
    }

    // Looks up the underlying network ad object for the mediated SDK, falling back to the given object
    public final Object resolveAdObject(AdSdk sdk, Object ad) {
        // GAM and ADMOB search inside the MaxAd passed in, using the md details of each adapter
        // config; MINTEGRAL searches the wrapped MaxRewardedAd instead, and only when the
        // Mintegral handler class can be loaded.
        switch (sdk) {
            case GAM: {
                GamRewardedConfig adapter = (GamRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
                RewardedAd rewardedAd = AdObjectFinder.findAdObjectOrNull(
                        AdObjectType.GAM_REWARDED_OBJECT,
                        RewardedAd.class,
                        ad,
                        adapter.getObjDetails().getMd()
                );
                if (rewardedAd != null) return rewardedAd;
                break;
            }

            case ADMOB: {
                AdmobRewardedConfig adapter = (AdmobRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
                RewardedAd rewardedAd = AdObjectFinder.findAdObjectOrNull(
                        AdObjectType.ADMOB_REWARDED_OBJECT,
                        RewardedAd.class,
                        ad,
                        adapter.getGenericConfig().getMd()
                );
                if (rewardedAd != null) return rewardedAd;
                break;
            }

            case MINTEGRAL: {
                MintegralAdWrapper adapter = (MintegralAdWrapper) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
                if (AdUtils2.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
                    MBBidRewardVideoHandler rewardedAd = AdObjectFinder.findAdObjectOrNull(
                            AdObjectType.MINTEGRAL_MAX_REWARDED_OBJECT,
                            MBBidRewardVideoHandler.class,
                            adRef.get(),
                            adapter.getMaxAdViewConfig().getMd()
                    );
                    if (rewardedAd != null) return rewardedAd;
                }
                break;
            }
        }
        return ad;
    }

    @NonNull
    public AdRequestInfo createAdInfo(@NonNull MaxRewardedAd adObject, String id, Object adObj2) {
        // id and adObj2 are unused; the info is keyed on MAX and the rewarded ad's unit id.
        return new AdRequestInfo(AdSdk.MAX, adObject, adObject.getAdUnitId());
    }


}
