/*
 * Keeps one map per ad format, from a weakly held ad object to its adapter of type T, so ads can
 * be registered, found, queried for state, unregistered and torn down in bulk. Every lookup scans
 * the entries and compares the live referent with equals. A key built from a new WeakReference
 * never equals a stored key, because WeakReference keeps Object identity for equals and hashCode,
 * so map get cannot be used. Keys whose ad has been collected are skipped by every lookup and
 * leave a map only through clearAll. Only releaseAll and clearAll take a lock.
 */
package p.haeg.ads;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRegistry<T extends AdAdapter2> {

    /**
     * Each key is the WeakReference created in register; removal must use that same instance.
     */
    public final Map<WeakReference<Object>, T> bannerAds = new HashMap<>();

    public final Map<WeakReference<Object>, T> interstitialAds = new HashMap<>();

    public final Map<WeakReference<Object>, T> nativeAds = new HashMap<>();

    public final Map<WeakReference<Object>, T> rewardedAds = new HashMap<>();

    public final Map<WeakReference<Object>, T> rewardedInterstitialAds = new HashMap<>();

    public AdStateResult getInterstitialState(@NonNull Object ad) {
        // The annotation is not enforced at runtime, so a null ad reports UNKNOWN instead of
        // scanning.
        if (ad == null) { return AdStateResult.UNKNOWN; }
        return getStateForMap(interstitialAds, ad);
    }

    public AdStateResult getRewardedState(@NonNull Object ad) {
        if (ad == null) { return AdStateResult.UNKNOWN; }
        return getStateForMap(rewardedAds, ad);
    }

    public AdStateResult getRewardedInterstitialState(@NonNull Object ad) {
        if (ad == null) { return AdStateResult.UNKNOWN; }
        return getStateForMap(rewardedInterstitialAds, ad);
    }

    public void releaseAll() {
        // The lock is on the class object, shared by all registries, and register and unregister
        // do not take it.
        synchronized (AdRegistry.class) {
            releaseMap(bannerAds);
            releaseMap(interstitialAds);
            releaseMap(rewardedAds);
            releaseMap(nativeAds);
            releaseMap(rewardedInterstitialAds);
        }
    }

    /**
     * Registering the same ad twice adds a second entry, since each call makes a new key; lookups
     * then return whichever match the map iterates first. Formats without a case here are ignored.
     */
    public void register(AdFormat type, Object ad, T barrier) {
        switch (type) {
            case BANNER:
                bannerAds.put(new WeakReference<>(ad), barrier);
                break;
            case INTERSTITIAL:
                interstitialAds.put(new WeakReference<>(ad), barrier);
                break;
            case NATIVE:
                nativeAds.put(new WeakReference<>(ad), barrier);
                break;
            case REWARDED:
                rewardedAds.put(new WeakReference<>(ad), barrier);
                break;
            case REWARDED_INTERSTITIAL:
                rewardedInterstitialAds.put(new WeakReference<>(ad), barrier);
                break;
        }
    }

    @Nullable
    public T getAd(AdFormat type, @NonNull Object ad) {
        if (ad == null) { return null; }
        switch (type) {
            case BANNER:
                return findAdInMap(bannerAds, ad);
            case INTERSTITIAL:
                return findAdInMap(interstitialAds, ad);
            case NATIVE:
                return findAdInMap(nativeAds, ad);
            case REWARDED:
                return findAdInMap(rewardedAds, ad);
            case REWARDED_INTERSTITIAL:
                return findAdInMap(rewardedInterstitialAds, ad);
        }
        return null;
    }

    /**
     * Each view is matched by equals against the registered banner ad objects and unregistered in
     * list order.
     */
    public void unregisterBannerViews(@NonNull List<ViewGroup> views) {
        for (int i = 0; i < views.size(); i++) {
            unregister(AdFormat.BANNER, views.get(i));
        }
    }

    public void unregister(AdFormat type, @NonNull Object ad) {
        if (ad == null) {
            return;
        }
        switch (type) {
            case BANNER:
                removeFromMap(bannerAds, ad);
                break;
            case INTERSTITIAL:
                removeFromMap(interstitialAds, ad);
                break;
            case NATIVE:
                removeFromMap(nativeAds, ad);
                break;
            case REWARDED:
                removeFromMap(rewardedAds, ad);
                break;
            case REWARDED_INTERSTITIAL:
                removeFromMap(rewardedInterstitialAds, ad);
                break;
        }
    }

    public void clearAll() {
        synchronized (AdRegistry.class) {
            clearMap(bannerAds);
            clearMap(interstitialAds);
            clearMap(nativeAds);
            clearMap(rewardedAds);
            clearMap(rewardedInterstitialAds);
        }
    }

    /**
     * Returns the state of the first entry whose live referent equals ad, or UNKNOWN when there is
     * no match, including when the matching ad has been collected.
     */
    public final AdStateResult getStateForMap(Map<WeakReference<Object>, T> map, Object ad) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(ad)) {
                return entry.getValue().getStateResult();
            }
        }
        return AdStateResult.UNKNOWN;
    }

    /**
     * Calls destroy and then onAdClicked2 on every adapter but leaves the entries in place, so
     * lookups still find them afterwards.
     */
    public final void releaseMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().destroy();
            entry.getValue().onAdClicked2();
        }
    }

    @Nullable
    public final T findAdInMap(@NonNull Map<WeakReference<Object>, T> map, @NonNull Object ad) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(ad)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Only the first match is released and removed. The weak reference is cleared, then the entry
     * is removed with that exact key instance.
     */
    public final void removeFromMap(@NonNull Map<WeakReference<Object>, T> map, @NonNull Object ad) {
        WeakReference<Object> removeKey = null;
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(ad)) {
                entry.getValue().release();
                removeKey = entry.getKey();
                break;
            }
        }
        if (removeKey != null) {
            removeKey.clear();
            map.remove(removeKey);
        }
    }

    /**
     * Releases every adapter, including those whose ad is already collected, before emptying the
     * map.
     */
    public final void clearMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().release();
        }
        map.clear();
    }
}
