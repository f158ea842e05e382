/*
 * Wraps a loaded Mintegral ad for the SDK, keeping the ad object through a weak reference, the
 * AdRequestInfo of the request, and a CampaignTracker built from the given config, the request's
 * mediation SDK, the ad format and the object type. Most getters read from the request or the
 * tracker, onAdLoaded passes the loaded object to the tracker, and release clears the base state,
 * the tracker and the request.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralRewardedAdapter extends AdWrapper implements AdProvider {


    public final CampaignTracker mintegralWrapper;
    public final AdRequestInfo adRequest;

    public MintegralRewardedAdapter(Object adObject, AdRequestInfo adRequest, MintegralAdWrapper wrapper) {
        this(adObject, adRequest, wrapper, AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
    }

    /**
     * Also serves Mintegral interstitials (MintegralInterstitialAdapter) with their own config.
     */
    public MintegralRewardedAdapter(Object adObject, AdRequestInfo adRequest, BaseAdConfig wrapper, AdFormat adFormat, AdObjectType objectType) {
        this.setAdReference(new WeakReference<>(adObject));
        this.adRequest = adRequest;
        mintegralWrapper = new CampaignTracker(wrapper, adRequest.getSdk(), adFormat, objectType);
    }

    @Nullable
    @Override
    public AdRequestInfo getAdRequestInfo() {
        return adRequest;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null unless the request's ad object is itself a ViewGroup.
        return adRequest.getAdObject() instanceof ViewGroup ? (ViewGroup) adRequest.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return mintegralWrapper;
    }

    @Override
    public void onAdLoaded(@Nullable Object obj) {
        // The tracker gets a weak reference rather than the object itself.
        mintegralWrapper.attach(new WeakReference<>(obj));
    }

    @Override
    public void onShow() {
    }

    @Override
    public void release() {
        super.release();
        mintegralWrapper.clear();
        adRequest.clear();
    }


    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object defaultValue) {
        // defaultValue is not used: the network name for the mediation and ad SDKs is returned
        // when it is non-empty, else the tracker's placement id; a null or empty name gives the
        // placement id.
        return !TextUtils.isEmpty(adRequest.networkNameFor(getMediationSdk(), getAdSdk())) ? adRequest.networkNameFor(getMediationSdk(), getAdSdk()) : mintegralWrapper.getPlacementId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return mintegralWrapper.getPlacementId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // Built from AdFormat.REWARDED on every call.
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return adRequest.networkNameFor(getMediationSdk(), getAdSdk());
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return mintegralWrapper.getPlacementId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // Always 0.0; no price is read.
        return 0.0;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adRequest.getSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adRequest.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType createAdapter() {
        return mintegralWrapper.getCreativeType();
    }

}
