/*
 * Ties an ad's registration in MibeFen to a host Lifecycle. observe adds an observer that, on
 * ON_DESTROY, unregisters itself and calls the MibeFen remove method for the ad's format. The ad
 * is held weakly, so if it has already been collected nothing is removed. A null lifecycle means
 * nothing is observed.
 */
package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Watches the parent Lifecycle given with an ad and removes the ad from MibeFen when it is
 * destroyed. The ad is held weakly.
 */
public class AdLifecycleObserver {

    /**
     * A shared instance; it keeps no state of its own.
     */
    public static final AdLifecycleObserver INSTANCE = new AdLifecycleObserver();

    public void observeBanner(@NonNull Object ad, @Nullable Lifecycle parentLifecycle) {
        observe(ad, AdFormat.BANNER, parentLifecycle);
    }

    public void observeInterstitial(@NonNull Object ad, @Nullable Lifecycle parentLifecycle) {
        observe(ad, AdFormat.INTERSTITIAL, parentLifecycle);
    }

    public void observeRewarded(@NonNull Object ad, @Nullable Lifecycle parentLifecycle) {
        observe(ad, AdFormat.REWARDED, parentLifecycle);
    }

    public void observe(@NonNull Object ad, @NonNull AdFormat adFormat, @Nullable Lifecycle parentLifecycle) {
        if (parentLifecycle == null) {
            return;
        }
        // Held weakly so that the observer, which the lifecycle keeps, does not keep the ad alive.
        final WeakReference<Object> adRef = new WeakReference<>(ad);
        parentLifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY) {
                    return;
                }
                // The observer removes itself first, so it never fires again for this lifecycle.
                source.getLifecycle().removeObserver(this);
                Object adObject = adRef.get();
                if (adObject != null) {
                    remove(adObject, adFormat);
                }
            }
        });
    }

    private void remove(@NonNull Object ad, @NonNull AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                MibeFen.removeBannerView(ad);
                break;
            case INTERSTITIAL:
                MibeFen.removeInterstitial(ad);
                break;
            case REWARDED:
                MibeFen.removeRewardedAd(ad);
                break;
            case REWARDED_INTERSTITIAL:
                MibeFen.removeRewardedInterstitialAd(ad);
                break;
            // Any other format is left registered.
            default:
                break;
        }
    }
}
