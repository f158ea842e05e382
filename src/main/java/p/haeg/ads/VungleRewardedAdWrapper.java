/*
 * Keeps a rewarded ad object behind a weak reference and answers metadata queries by asking an
 * AdvertisementTracker about the current ad object. The ad unit id falls back to the AdRequestInfo
 * when the tracker has none, and that request info also supplies the mediation SDK and placement
 * info. The tracker is built with the placement id found in the request bundle. onAdLoaded feeds
 * the tracker the stored object, not its argument. clear releases only the tracker. release clears
 * the base reference, the tracker and the request info, in that order.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleRewardedAdWrapper extends AdWrapper implements AdProvider {

    public final AdRequestInfo adWrapper;
    public final AdvertisementTracker adapter;

    public VungleRewardedAdWrapper(@NonNull Object context, @NonNull AdRequestInfo wrapper, RewardedConfig config) {
        setAdReference(new WeakReference<>(context));
        // This assignment must come before the tracker is built, because getPlacementId reads
        // adWrapper.
        this.adWrapper = wrapper;
        this.adapter = new AdvertisementTracker(config, wrapper.getSdk(), AdFormat.REWARDED, AdObjectType.VUNGLE_REWARDED_ADVERTISEMENT, getPlacementId());
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object adObject) {
        // The adObject argument is ignored; the stored ad object is queried instead.
        return adapter.getCreativeId(getAdObject());
    }

    @Override
    @Nullable
    public Double getEcpm() {
        return adapter.getDownloadTime(getAdObject());
    }

    @Override
    @Nullable
    public String getCreativeId() {
        return adapter.getAdId(getAdObject());
    }

    @Override
    @Nullable
    public String getAdUnitId() {
        // For example, a tracker result of null with a request ad unit of "u1" returns "u1"; a
        // non-null tracker value always wins.
        String id = adapter.getAdMarketId(getAdObject());
        if (id == null) {
            id = adWrapper.getAdUnitId();
        }
        return id;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Returns without effect when the weakly held object is gone; the argument is not used.
        if (getAdObject() == null) {
            return;
        }
        adapter.loadAdvertisement(new WeakReference<>(getAdObject()));
    }

    @Override
    public void clear() {
        adapter.release();
    }

    @Override
    public void release() {
        super.release();
        adapter.clear();
        adWrapper.clear();
    }


    @Nullable
    @Override
    public String getNetworkName() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adWrapper.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType createAdapter() {
        return adapter.getAdType();
    }

    @Nullable
    public final String getPlacementId() {
        // Finds the bundle key that matches "placementID" and asks the request info for the
        // placement under it; either step may yield null.
        String pid = AdUtils.INSTANCE.findPlacementKey(adWrapper.getBundle(), "placementID");
        return adWrapper.getPlacement(pid);
    }
}
