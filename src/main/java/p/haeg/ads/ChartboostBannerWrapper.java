/*
 * Wraps a banner ad object under a weak reference together with its request info. It reports
 * AdSdk.CHARTBOOST as its own SDK and takes the mediation SDK from the request info. Its creative
 * id is either built once through bannerSizer and cached, or overwritten from the request info
 * when the ad loads. Most other getters return fixed values or null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerWrapper extends AdWrapper {

    /**
     * Weak, so getAdObject returns null once the ad object is collected or release has run.
     */
    public final WeakReference<Object> adRef;
    public final AdRequestInfo adInfo;
    public final ChartboostAdapter bannerSizer;
    public String cachedCreativeId;

    public ChartboostBannerWrapper(Object ref, AdRequestInfo adInfo, ChartboostAdapter bannerSizer) {
        this.adRef = new WeakReference<>(ref);
        this.adInfo = adInfo;
        this.bannerSizer = bannerSizer;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object mediationAdapter) {
        // The creative id is built once and cached. An empty cache counts as missing, so an empty
        // result is rebuilt on every call.
        if (!TextUtils.isEmpty(cachedCreativeId)) {
            return cachedCreativeId;
        }
        cachedCreativeId = bannerSizer.findCreativeIdText(mediationAdapter, getMediationSdk(), AdFormat.BANNER);
        return cachedCreativeId;
    }

    @Override
    public void onAdLoaded(@Nullable Object adapter) {
        // Overwrites the cache, so later getCreativeIdFor calls return this id instead of building
        // one from the adapter.
        cachedCreativeId = adInfo.networkNameFor(getMediationSdk(), getNonNullAdSdk());
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // Returns zero rather than null.
        return 0D;
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // Clears the weak reference and the request info but keeps cachedCreativeId.
        adRef.clear();
        adInfo.clear();
    }

    @Override
    @Nullable
    public String getDefaultTag() {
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
        // Comes from the request info and can differ from getNonNullAdSdk, which is fixed; both
        // are passed into the creative id lookups above.
        return adInfo.getSdk();
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @NonNull
    @Override
    public AdSdk getNonNullAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }


    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Uses the object held by the request info rather than adRef, and returns null when that
        // object is not a ViewGroup.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return adInfo.getPlacementInfo();
    }

    @Override
    @Nullable
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }


    @Override
    public void onShow() {
    }
}
