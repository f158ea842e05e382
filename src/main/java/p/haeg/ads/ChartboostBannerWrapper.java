package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wraps a Chartboost banner. The host object is held weakly, so getHostObject returns null once it
 * has been collected.
 */
public class ChartboostBannerWrapper extends BaseAdWrapper {

    public final WeakReference<Object> adRef;
    public final AdRequestInfo adInfo;
    public final ChartboostAdapter bannerSizer;
    public String adUnitIdCache;

    public ChartboostBannerWrapper(Object ref, AdRequestInfo adInfo, ChartboostAdapter bannerSizer) {
        this.adRef = new WeakReference<>(ref);
        this.adInfo = adInfo;
        this.bannerSizer = bannerSizer;
    }

    @NonNull
    @Override
    public String resolveAdUnitId(@Nullable Object mediationAdapter) {
        // The unit id is built once and cached. An empty cache counts as missing, so an empty
        // result is rebuilt on every call.
        if (!TextUtils.isEmpty(adUnitIdCache)) {
            return adUnitIdCache;
        }
        adUnitIdCache = bannerSizer.buildAdUnitId(mediationAdapter, getMediationSdk(), AdFormat.BANNER);
        return adUnitIdCache;
    }

    @Override
    public void refreshAdUnitId(@Nullable Object adapter) {
        // Overwrites the cache, so later resolveAdUnitId calls return this id instead of building
        // one from the adapter.
        adUnitIdCache = adInfo.buildAdId(getMediationSdk(), getNonNullAdSdk());
    }

    @Nullable
    @Override
    public Double getPrice() {
        // Price is always reported as zero, never null.
        return 0D;
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        adRef.clear();
        adInfo.clear();
    }

    @Override
    @Nullable
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return null;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getNonNullAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @NonNull
    @Override
    public AdFormatInfo createAdFormatInfo() {
        return new AdFormatInfo(AdFormat.BANNER);
    }


    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public Object getHostObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Only a ViewGroup ad object is returned as the container; any other object yields null.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return adInfo.getPlacementInfo();
    }

    @Override
    @Nullable
    public AdSession getBannerSize() {
        return null;
    }


    @Override
    public void onShow() {
    }
}
