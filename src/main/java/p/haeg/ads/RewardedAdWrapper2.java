/*
 * Wraps a rewarded ad held by weak reference and answers metadata queries through AdContentParser.
 * The parser reads the ad and supplies its markup, impression id, creative id and media type.
 * onAdLoaded chooses what to parse: an Activity passed in, or otherwise the stored ad object.
 * Placement info and the mediation SDK come from the request info, which release clears.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper for Chartboost rewarded ads.
 */
public class RewardedAdWrapper2 extends AdWrapper implements AdProvider {

    public final AdRequestInfo adConfig;
    public final AdContentParser adWrapper;
    @Nullable
    public final AdListener2 adListener;

    @Override
    public String getData() {
        // getData and getExtraData both return the parsed ad markup.
        return adWrapper.getAdm();
    }

    @Override
    public String getRequestId() {
        return adWrapper.getImpressionId();
    }

    @Override
    public String getPlacementInfo() {
        return adConfig.getPlacementInfo();
    }

    @Override
    @Nullable
    public String getAdUnitId() {
        return null;
    }

    public AdObjectHolder2 getAdapterListener() {
        return adWrapper;
    }

    @Override
    @Nullable
    public String getExtraData() {
        return adWrapper.getAdm();
    }

    @Override
    public void onAdLoaded(Object object) {
        if (object instanceof Activity) {
            // An Activity argument is parsed instead of the stored ad. Any other argument is
            // ignored, and if there is no stored ad either, nothing is parsed.
            adWrapper.parseAd(new WeakReference<>(object));
        } else if (getAdObject() != null) {
            adWrapper.parseAd(new WeakReference<>(getAdObject()));
        }

    }

    public RewardedAdWrapper2(Object object, AdRequestInfo adConfig, @Nullable AdListener2 adListener, AdContentParser adWrapper) {
        super();
        setAdReference(new WeakReference<>(object));
        this.adConfig = adConfig;
        this.adListener = adListener;
        this.adWrapper = adWrapper;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void clear() {
        adWrapper.onClear();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adConfig.getSdk();
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object ad) {
        // The ad argument is ignored, and the id comes from what the parser extracted.
        return adWrapper.getCreativeId();
    }

    @Override
    @Nullable
    public Double getEcpm() {
        // eCPM is reported as zero, not as unknown.
        return 0d;
    }

    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Override
    public void release() {
        super.release();
        adConfig.clear();
    }


    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return adListener;
    }

    @Override
    public CreativeType createAdapter() {
        // The creative type is taken from the parser's media type.
        return adWrapper.getMediaType();
    }
}
