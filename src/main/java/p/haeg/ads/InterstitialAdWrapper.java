/*
 * Adapts an interstitial ad to the AdProvider contract. Creative data is delegated to a
 * VastAdLoader and request metadata to an AdRequestInfo: onAdLoaded hands the ad object to the
 * loader, onShow marks it ready, and the getters read the creative id, HTML, XML and media type
 * back from the loader. The ad itself is held only through a weak reference set in the
 * constructor. release runs the superclass release first and then clears both the loader and the
 * request info.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InterstitialAdWrapper extends AdWrapper implements AdProvider {

    public final AdRequestInfo adUnit;
    public final VastAdLoader adData;
    public final AdListener2 callback;

    public InterstitialAdWrapper(@Nullable Object ad,
                                 @NonNull AdRequestInfo adUnit,
                                 @NonNull AdListener2 callback,
                                 @NonNull VastAdLoader vastAdLoader) {
        setAdReference(new WeakReference<>(ad));
        this.adUnit = adUnit;
        this.callback = callback;
        this.adData = vastAdLoader;
    }

    @Override
    public @Nullable AdObjectHolder2 getAdapterListener() {
        return adData;
    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        adData.loadAd(new WeakReference<>(object));
    }

    @Override
    public void onShow() {
        adData.onReady();
    }

    @Override
    public void release() {
        super.release();
        adData.clear();
        adUnit.clear();
    }

    /**
     * The argument is ignored; the id always comes from the loader.
     */
    @Override
    public @Nullable String getCreativeIdFor(@Nullable Object object) {
        return adData.getAdId();
    }

    @Override
    public @Nullable String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Override
    public @NonNull DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Override
    public @Nullable String getDefaultTag() {
        return adData.getHtml();
    }

    public @Nullable String getActivityClassName() {
        return null;
    }

    @Override
    public @Nullable Double getEcpm() {
        return null;
    }

    /**
     * Always reports APPLOVIN as the ad SDK, while getMediationSdk reports whatever SDK the
     * request info names.
     */
    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Override
    public @Nullable String getData() {
        return adData.getXml();
    }

    @Override
    public @Nullable String getPlacementInfo() {
        return adUnit.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdConfig() {
        return callback;
    }

    @Override
    public CreativeType createAdapter() {
        return adData.getMediaType();
    }

    @Nullable
    @Override
    public AdRequestInfo getAdRequestInfo() {
        return adUnit;
    }
}
