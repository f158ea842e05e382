package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InterstitialAdWrapper extends BaseAdWrapper implements AdProvider {

    public final AdRequestInfo adUnit;
    public final VastAdLoader adData;
    public final AdListener2 callback;

    public InterstitialAdWrapper(@Nullable Object ad,
                                 @NonNull AdRequestInfo adUnit,
                                 @NonNull AdListener2 callback,
                                 @NonNull VastAdLoader vastAdLoader) {
        // Only a weak reference is kept, so the wrapper does not keep the vendor ad alive.
        setAdReference(new WeakReference<>(ad));
        this.adUnit = adUnit;
        this.callback = callback;
        this.adData = vastAdLoader;
    }

    @Override
    public @Nullable AdObjectHolder2 getAdObjectHolder() {
        return adData;
    }

    @Override
    public void onStart(@Nullable Object object) {
        adData.loadAd(new WeakReference<>(object));
    }

    @Override
    public void onReady() {
        adData.onReady();
    }

    /**
     * The base release runs first, and then the loader and request data are cleared.
     */
    @Override
    public void release() {
        super.release();
        adData.clear();
        adUnit.clear();
    }

    @Override
    public @Nullable String getAdId(@Nullable Object object) {
        return adData.getAdId();
    }

    @Override
    public @Nullable String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Override
    public @NonNull AdFormatInfo getAdFormat() {
        return new AdFormatInfo(AdFormat.INTERSTITIAL);
    }

    @Override
    public @Nullable String getHtml() {
        return adData.getHtml();
    }

    @Override
    public @Nullable String getActivityClassName() {
        return null;
    }

    @Override
    public @Nullable Double getPrice() {
        return null;
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        // Always reports AppLovin as the SDK. The mediating SDK comes from the ad unit.
        return AdSdk.APPLOVIN;
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Override
    public @Nullable String getXml() {
        return adData.getXml();
    }

    @Override
    public @Nullable String getPlacementInfo() {
        return adUnit.getPlacementInfo();
    }

    @Override
    public AdListener2 getCallback() {
        return callback;
    }

    @Override
    public CreativeType getCreativeType() {
        return adData.getMediaType();
    }

}
