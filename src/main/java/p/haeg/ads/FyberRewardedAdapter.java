package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Fyber rewarded wrapper; the ad object is held weakly through setReference in the base class.
 */
public class FyberRewardedAdapter extends BaseAdWrapper implements AdProvider {


    public final AdMetadata adUnit;
    public final FyberAdSpotManager tracker;

    public FyberRewardedAdapter(Object adRef, AdMetadata adUnit, FyberAdSpotManager tracker) {
        setReference(new WeakReference<>(adRef));
        this.adUnit = adUnit;
        this.tracker = tracker;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getTracker() {
        return tracker;
    }

    @Override
    public void trackView(@Nullable Object view) {
        tracker.loadAd(new WeakReference<>(view));
    }

    @Override
    public void refresh() {
        tracker.refresh();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the tracker and ad unit are released.
        super.destroy();
        tracker.release();
        adUnit.clear();
    }

    @Nullable
    @Override
    public String getCreativeId(@Nullable Object adObject) {
        return tracker.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getFormat() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getAdId() {
        // An ad id stored on the ad unit takes priority over the tracker; it must be a String or
        // this cast throws ClassCastException.
        if (adUnit.getAdObjectRef() != null) {
            return (String) adUnit.getAdObjectRef();
        }
        return tracker.getAdId();
    }

    @Nullable
    @Override
    public String getHtml() {
        return tracker.getHtml();
    }

    @Nullable
    @Override
    public Double getPrice() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @Nullable
    @Override
    public AdSdk getPlacementSdk() {
        return adUnit.getSdk();
    }

    @Nullable
    @Override
    public String getExtraData() {
        // Extra data comes straight from the tracker; it is null unless the tracker supplies it.
        return tracker.getExtraData();
    }

    @Nullable
    @Override
    public String getPlacementName() {
        return adUnit.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdType() {
        return AdListener2.REWARDED_AD_VAST;
    }

}
