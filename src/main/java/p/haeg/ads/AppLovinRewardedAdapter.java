package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded ad provider whose creative data all comes from a VAST loader. The getters map onto the
 * loader: the placement id is the HTML and the creative id is the XML.
 */
public class AppLovinRewardedAdapter extends BaseAdWrapper implements AdProvider {

    public final AdRequestInfo adInfo;
    public final AdConfig adConfig;
    public final VastAdLoader vastAdLoader;

    public AppLovinRewardedAdapter(
            @Nullable Object mediationAd,
            @NonNull AdRequestInfo adInfo,
            @Nullable AdConfig mediationSettings,
            @NonNull VastAdLoader vastAdLoader) {
        setAdRef(new WeakReference<Object>(mediationAd));
        this.adInfo = adInfo;
        this.adConfig = mediationSettings;
        this.vastAdLoader = vastAdLoader;
    }

    @Nullable
    @Override
    public AdSession getSession() {
        return vastAdLoader;
    }

    @Override
    public void onAdObjectSet(@Nullable Object presenter) {
        // Only a weak reference to the presenter is passed, so loading does not keep it alive.
        vastAdLoader.loadAd(new WeakReference<Object>(presenter));
    }

    @Override
    public void onAdReady() {
        vastAdLoader.onReady();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The loader and the request info are cleared after the base destroy; this object should
        // not be queried afterwards.
        vastAdLoader.clear();
        adInfo.clear();
    }

    @Nullable
    @Override
    public String getNetworkAdId(@Nullable Object presenter) {
        return vastAdLoader.getAdId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdFormatInfo getSettings() {
        return new AdFormatInfo(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return vastAdLoader.getHtml();
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return null;
    }

    @Nullable
    @Override
    public Double getPrice() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public AdSdk getSdkOverride() {
        // Reports the SDK recorded in the request info, while getAdSdk always answers APPLOVIN.
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return vastAdLoader.getXml();
    }

    @Override
    public CreativeType getConfig() {
        return vastAdLoader.getMediaType();
    }

    @Nullable
    @Override
    public String getAdLabel() {
        return adInfo.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdConfig getAdConfig() {
        return adConfig;
    }
}
