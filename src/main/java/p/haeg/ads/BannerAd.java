/*
 * Wraps a banner ad for the ADCOLONY network. It keeps the ad and its container only through weak
 * references, and reads creative, session, zone, size and URL data from an AdColonyBannerData
 * built for the request's mediation SDK. onAdLoaded fills that data from the ad reference, and
 * most metadata getters return what was loaded there. The request info supplies the mediation SDK,
 * the placement and the container.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

public class BannerAd extends AdWrapper {

    public final AdColonyBannerData adMetadata;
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
    public String getCreativeIdFor(@Nullable Object metadata) {
        // A non-empty network name from the request info wins; an empty or null name falls back to
        // the raw creative id from the loaded metadata.
        return !TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getAdSdk())) ? adInfo.networkNameFor(getMediationSdk(), getAdSdk()) : adMetadata.getRawCreativeId();
    }

    @Override
    public void onAdLoaded(@Nullable Object context) {
        adMetadata.loadFromReference(adRef);
    }

    @Nullable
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
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adInfo.getPlacementInfo();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adMetadata.getAdSessionId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adMetadata.getZoneId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return adMetadata.getAdFormat();
    }

    @Nullable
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
    public ViewGroup getContainer() {
        // The container comes from the request info's ad object, not from containerRef, and is
        // null unless that object is a ViewGroup.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return adMetadata;
    }

    @Override
    public void clear() {
        adMetadata.refresh();
    }

    @Override
    public void release() {
        // Release clears the ad reference and the request info; the metadata itself is reset only
        // by clear.
        adRef.clear();
        adInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
        //do nothing
    }

    public void detach() {
        //do nothing
    }

}
