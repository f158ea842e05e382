/*
 * Rewarded-ad wrapper for Unity that answers the base wrapper's queries using the request info and
 * a UnityRewardedIdResolver. The ad is held weakly, and the resolver, built for the request's
 * mediation network, is fed that reference or a given ad object to work out creative IDs. clear
 * only reinitialises the resolver, while release also clears it and the request info.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityRewardedAdapter extends AdWrapper {

    public final UnityRewardedIdResolver adTracker;
    public final AdRequestInfo unitInfo;

    public UnityRewardedAdapter(Object adObject, AdRequestInfo unitInfo) {
        // A weak reference lets the ad object be garbage collected while this wrapper is still
        // alive.
        setAdReference(new WeakReference<>(adObject));
        this.unitInfo = unitInfo;
        this.adTracker = new UnityRewardedIdResolver(unitInfo.getSdk());
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object originalAdObject) {
        // Loads the creative ID from the given object into the resolver before reading it, so the
        // result reflects that object rather than earlier state.
        adTracker.loadCid(new WeakReference<>(originalAdObject));
        return adTracker.getRewardedId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // A fixed value of 0.0 is reported instead of a real price.
        return 0.0;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return unitInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return unitInfo.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Casts the resolver's current ad to String, which assumes it holds a string, and extracts
        // the matching ID from it.
        return adTracker.extractMatch((String) adTracker.getAd());
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adTracker;
    }

    @Override
    public void onShow() {
        // Passes the weakly held ad to the resolver when the ad is shown.
        adTracker.fetchTag(getAdReference());
    }

    @Override
    public void clear() {
        adTracker.reinit();
    }

    @Override
    public void release() {
        // The base release runs before the resolver and request info are cleared.
        super.release();
        adTracker.clear();
        unitInfo.clear();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return unitInfo.getPlacementInfo();
    }
}
