package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Banner adapter whose creative data comes from AdColony metadata, while the mediation network
 * comes from the request info.
 */
public class BannerAd extends AdViewAdapter {

    public final AdColonyBannerData adMetadata;
    /**
     * The ad is held weakly so the adapter does not keep a destroyed banner alive; getAdObject
     * returns null once it is collected.
     */
    public WeakReference<Object> adRef = null;
    public final AdRequestInfo adInfo;
    public WeakReference<ViewGroup> containerRef = null;

    public BannerAd(Object ad, ViewGroup container, AdRequestInfo info) {
        adRef = new WeakReference<>(ad);
        containerRef = new WeakReference<>(container);
        adInfo = info;
        adMetadata = new AdColonyBannerData(adInfo.getSdk());
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object metadata) {
        // A creative id set on the request wins; the id scraped from the ad is used only when that
        // is null or empty.
        return !TextUtils.isEmpty(adInfo.getCreativeId(getMediationSdk(), getAdSdk())) ? adInfo.getCreativeId(getMediationSdk(), getAdSdk()) : adMetadata.getRawCreativeId();
    }

    @Override
    public void onAdLoaded(@Nullable Object context) {
        adMetadata.loadFromReference(adRef);
    }

    @Nullable
    @Override
    public Double getServeTime() {
        return adMetadata.getServeTime();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // The ad network is always AdColony, whatever network mediated the request.
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adInfo.getPlacementInfo();
    }

    @Nullable
    @Override
    public String getSessionId() {
        return adMetadata.getAdSessionId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adMetadata.getZoneId();
    }

    @NonNull
    @Override
    public DisplaySize getDisplaySize() {
        return adMetadata.getAdFormat();
    }

    @Nullable
    @Override
    public String getUrl() {
        return adMetadata.getUrl();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Returns null unless the requested ad object is itself a view group.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdDataHolder() {
        return adMetadata;
    }

    @Override
    public void refresh() {
        adMetadata.refresh();
    }

    @Override
    public void release() {
        adRef.clear();
        adInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
        //do nothing
    }

    @Override
    public void detach() {
        //do nothing
    }

}
