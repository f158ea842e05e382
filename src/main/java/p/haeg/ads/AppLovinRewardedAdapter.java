/*
 * Presents an AppLovin rewarded ad through the AdProvider getters, backed by a VastAdLoader and
 * the request info. The loader receives the presenter on load and is told when the ad shows. The
 * creative id, tag HTML, XML data and media type all come from the loader. The ad unit, placement
 * and mediation SDK come from adInfo, and release clears both sources.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinRewardedAdapter extends AdWrapper implements AdProvider {

    public final AdRequestInfo adInfo;
    public final AdListener2 adConfig;
    public final VastAdLoader vastAdLoader;

    public AppLovinRewardedAdapter(
            @Nullable Object mediationAd,
            @NonNull AdRequestInfo adInfo,
            @Nullable AdListener2 mediationSettings,
            @NonNull VastAdLoader vastAdLoader) {
        // The mediation ad may be null and is held only weakly.
        setAdReference(new WeakReference<Object>(mediationAd));
        this.adInfo = adInfo;
        this.adConfig = mediationSettings;
        this.vastAdLoader = vastAdLoader;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        // The VAST loader itself serves as the adapter listener.
        return vastAdLoader;
    }

    @Override
    public void onAdLoaded(@Nullable Object presenter) {
        // The presenter goes to the loader inside a weak reference, so the loader does not keep it
        // alive.
        vastAdLoader.loadAd(new WeakReference<Object>(presenter));
    }

    @Override
    public void onShow() {
        vastAdLoader.onReady();
    }

    @Override
    public void release() {
        super.release();
        vastAdLoader.clear();
        // adInfo is final, so release clears its contents rather than dropping it; getters called
        // afterwards read the cleared object.
        adInfo.clear();
    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object presenter) {
        // The presenter argument is ignored; the id is whatever the loader currently holds.
        return vastAdLoader.getAdId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return vastAdLoader.getHtml();
    }

    @Nullable
    public String getActivityClassName() {
        return null;
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // The ad's own SDK is fixed as AppLovin, while getMediationSdk reports whatever SDK adInfo
        // carries.
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getData() {
        return vastAdLoader.getXml();
    }

    @Override
    public CreativeType createAdapter() {
        return vastAdLoader.getMediaType();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return adConfig;
    }

    @Nullable
    @Override
    public AdRequestInfo getAdRequestInfo() {
        return adInfo;
    }
}
