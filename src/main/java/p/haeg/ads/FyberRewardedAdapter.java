/*
 * Adapts a Fyber full-screen ad, rewarded by default or another format passed in, storing the ad
 * in the base class and reading content from a FyberAdSpotManager. onAdLoaded tells the manager to
 * find the ad spot, and the getters then read creative id, image URL and video URL from it. clear
 * resets the manager, and release also destroys it and clears the request info.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedAdapter extends AdWrapper implements AdProvider {


    public final AdRequestInfo adUnit;
    public final FyberAdSpotManager tracker;
    public final AdFormat adFormat;

    public FyberRewardedAdapter(Object adRef, AdRequestInfo adUnit, FyberAdSpotManager tracker) {
        // Defaults to REWARDED; the format only changes the DisplaySize from getConfig.
        this(adRef, adUnit, tracker, AdFormat.REWARDED);
    }

    /**
     * Also serves Fyber interstitials (FyberInterstitialAdInfo).
     */
    public FyberRewardedAdapter(Object adRef, AdRequestInfo adUnit, FyberAdSpotManager tracker, AdFormat adFormat) {
        this.adFormat = adFormat;
        setAdReference(new WeakReference<>(adRef));
        this.adUnit = adUnit;
        this.tracker = tracker;
    }

    @Nullable
    @Override
    public AdRequestInfo getAdRequestInfo() {
        return adUnit;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return tracker;
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        tracker.findAdSpot(new WeakReference<>(view));
    }

    @Override
    public void clear() {
        tracker.reset();
    }

    @Override
    public void release() {
        super.release();
        tracker.onDestroyed();
        adUnit.clear();
    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        return tracker.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(adFormat);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // A non-null object stored on the request takes priority over the manager's creative id;
        // the cast throws if it is not a String.
        if (adUnit.getAdObjectRef() != null) {
            return (String) adUnit.getAdObjectRef();
        }
        return tracker.getCreativeId();
    }

    @Nullable
    public String getHtml() {
        // The image URL is returned as HTML here, and getExtraData returns the video URL.
        return tracker.getImageUrl();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Nullable
    @Override
    public String getExtraData() {
        return tracker.getVideoUrl();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adUnit.getPlacementInfo();
    }

    @Override
    public AdListener2 getAdConfig() {
        // Always REWARDED_AD_VAST, whatever format was passed in.
        return AdListener2.REWARDED_AD_VAST;
    }

}
