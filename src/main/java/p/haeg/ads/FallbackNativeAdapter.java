/*
 * Acts as the ad wrapper for a native ad when no network-specific adapter exists, passing most
 * work to a GamNativeAdapter2 built for the NATIVE format with the given reflection ids. Creative
 * id lookup, response fetching on load and the listener come from that adapter; price, creative
 * id, bidding id, container and extra data are returned as null. The ad unit comes from the
 * request info, and release clears both the adapter state and the request info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FallbackNativeAdapter extends AdWrapper {

    /**
     * Reported by getAdSdk, while getMediationSdk reports the request info's SDK, and the two may
     * differ.
     */
    public final AdSdk sdk;
    public final AdRequestInfo adRef;
    public final GamNativeAdapter2 nativeAdapter;


    public FallbackNativeAdapter(AdSdk sdk, AdRequestInfo adRef, AdmobGamNativeAdReflectionIds config) {
        this.sdk = sdk;
        this.adRef = adRef;
        // Built with the request info's SDK, not the sdk argument.
        this.nativeAdapter = new GamNativeAdapter2(adRef.getSdk(), AdFormat.NATIVE, config);
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object parent) {
        // Resolved from the given parent object rather than from a stored ad.
        return nativeAdapter.resolveAdId(parent);
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adRef.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return sdk;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adRef.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return null;
    }

    @Nullable
    @Override
    public String getBiddingId() {
        return null;
    }

    @Nullable
    @Override
    public Object getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return nativeAdapter;
    }

    @Override
    public void attachActivity(Activity act) {

    }

    @Override
    public void onAdLoaded(Object currentObjectRef) {
        // The loaded object is wrapped weakly so the fetch does not keep it alive.
        nativeAdapter.fetchResponse(new WeakReference<>(currentObjectRef));
    }

    @Override
    public void clear() {
        // Clearing reloads the native adapter's config instead of pausing playback.
        nativeAdapter.reloadConfig();
    }

    @Override
    public void onShow() {

    }

    @Nullable
    public String getMediaUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        // Returns the request's placement info, not its placementId.
        return adRef.getPlacementInfo();
    }

    @Override
    public void release() {
        nativeAdapter.clearState();
        // Adapter state is cleared first, then the request info, which drops its weak ad reference
        // and per-request fields.
        adRef.clear();
    }

    @Override
    public AdListener2 getAdConfig() {
        // The listener variant depends on whether the adapter found a video ad.
        return nativeAdapter.hasVideoAd() ? AdListener2.UNIFIED_NATIVE_AD_WITH_VIDEO : AdListener2.UNIFIED_NATIVE_AD;
    }
}
