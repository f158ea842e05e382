/*
 * Wraps a Mintegral native ad for reporting. It holds the ad weakly, keeps the request info, and
 * builds a CampaignTracker from the Mintegral native config in the registry. The tracker supplies
 * the creative id, the placement id and the HTML label. onAdLoaded hands the loaded object to the
 * tracker. release removes the hierarchy listener, drops the reference, and clears the tracker and
 * the request info. Several hooks do nothing.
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

public class MintegralNativeTracker extends AdWrapper {
    public final CampaignTracker nativeAd;
    public final WeakReference<Object> adRef;
    public final AdRequestInfo placement;

    public MintegralNativeTracker(Object obj, AdRequestInfo placement) {
        this.adRef = new WeakReference<>(obj);
        this.placement = placement;
        NativeAdConfig2 config = (NativeAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE);
        // The registry entry is cast to NativeAdConfig2, so it must hold that type for Mintegral
        // native.
        nativeAd = new CampaignTracker(config, placement.getSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object nativeObj) {
        // The network name for the SDK pair is used first; when it is null or empty, the tracker's
        // id is returned instead.
        return !TextUtils.isEmpty(placement.networkNameFor(getMediationSdk(), getAdSdk())) ? placement.networkNameFor(getMediationSdk(), getAdSdk()) : nativeAd.getId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return 0d;
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        // getAdUnitId and getPlacementId both return the tracker's placement id.
        return nativeAd.getPlacementId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return placement.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // Built from the BANNER format, not NATIVE.
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return nativeAd.getPlacementId();
    }

    @Nullable
    public String getAdLabel() {
        return nativeAd.getHtml();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Returns the request's ad object only when it is a ViewGroup, and null otherwise.
        return this.placement.getAdObject() instanceof ViewGroup ? (ViewGroup) this.placement.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return this.nativeAd;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        this.nativeAd.attach(new WeakReference<>(adObject));
    }

    @Override
    public void clear() {
        // The tracker has nothing to pause; no new ad is fetched.
    }

    @Override
    public void release() {
        // The listener is removed before the reference is cleared, since nothing can reach the
        // view after that.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        nativeAd.clear();
        // The tracker and the request info are cleared after the reference is dropped.
        placement.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    public void onHostPaused() {
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return placement.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.NATIVE_AD;
    }
}
