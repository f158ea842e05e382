package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleRewardedAdWrapper extends BaseAdWrapper implements AdProvider {

    public final AdRequestInfo adWrapper;
    public final AdvertisementTracker adapter;

    public VungleRewardedAdWrapper(@NonNull Object context, @NonNull AdRequestInfo wrapper, RewardedConfig config) {
        setReference(new WeakReference<>(context));
        this.adWrapper = wrapper;
        // The tracker is built with getPlacementId(), so adWrapper has to be assigned before this
        // line.
        this.adapter = new AdvertisementTracker(config, wrapper.getSdk(), AdFormat.REWARDED, AdObjectType.VUNGLE_REWARDED_ADVERTISEMENT, getPlacementId());
    }

    @Override
    @NonNull
    public String getCreativeId(@Nullable Object adObject) {
        return adapter.getCreativeId(getAdObject());
    }

    @Override
    @Nullable
    public Double getPrice() {
        // getPrice returns the tracker's getDownloadTime value for the current ad object.
        return adapter.getDownloadTime(getAdObject());
    }

    @Override
    @Nullable
    public String getSeatId() {
        return adapter.getAdId(getAdObject());
    }

    @Override
    @Nullable
    public String getAdUnitId() {
        // Falls back to the request's ad unit id when the tracker finds none.
        String id = adapter.getAdMarketId(getAdObject());
        if (id == null) {
            id = adWrapper.getAdUnitId();
        }
        return id;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdSdk getWrapperSdk() {
        return adWrapper.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getAdDetails() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getExtra() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapter() {
        return adapter;
    }

    @Override
    public void show(@Nullable Object ad) {
        if (getAdObject() == null) {
            return;
        }
        // Markup is read only when an ad object exists; the passed argument is ignored.
        adapter.loadAdvertisement(new WeakReference<>(getAdObject()));
    }

    @Override
    public void reload() {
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
    public String getPlacement() {
        return null;
    }

    @Nullable
    @Override
    public String getMarkup() {
        return adWrapper.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType getAdFormatType() {
        return adapter.getAdType();
    }

    @Nullable
    public final String getPlacementId() {
        // Placement id is taken from the bundle key "placementID" and then resolved by the request
        // info.
        String pid = AdUtils.INSTANCE.findPlacementKey(adWrapper.getBundle(), "placementID");
        String finalPid = adWrapper.resolvePlacementId(pid);
        return finalPid;
    }
}
