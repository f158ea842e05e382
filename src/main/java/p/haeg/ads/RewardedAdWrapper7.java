/*
 * Wraps an IronSource rewarded ad for reporting. It keeps a weak reference to the ad and the
 * request info. An IronSourceRewardedAd built from the config, the SDK, the rewarded format and
 * the "placement_id" value supplies the creative id and the ad type. eCPM, request id, placement
 * id and default tag are all null. Loading, clearing and release are passed on to that extractor.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedAdWrapper7 extends AdWrapper implements AdProvider {

    public final AdRequestInfo adData;
    public final IronSourceRewardedAd adapter;

    public RewardedAdWrapper7(Object adObject, AdRequestInfo adData, AdNetworkConfig config) {
        setAdReference(new WeakReference<>(adObject));
        this.adData = adData;
        // The placement is looked up in the request info under the key "placement_id".
        adapter = new IronSourceRewardedAd(config, adData.getSdk(), AdFormat.REWARDED, adData.getPlacement("placement_id"));
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObj) {
        return adapter.getCreativeId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObj) {
        // The extractor gets only a weak reference to the loaded object.
        adapter.loadMarkup(new WeakReference<>(adObj));
    }

    @Override
    public void clear() {
        adapter.reloadAdapter();
    }

    @Override
    public void release() {
        // The base release runs first, then the extractor is reset and the request info cleared.
        super.release();
        adapter.reset();
        adData.clear();
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adData.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType createAdapter() {
        // Returns the ad type the extractor found; no adapter is created.
        return adapter.getAdType();
    }
}
