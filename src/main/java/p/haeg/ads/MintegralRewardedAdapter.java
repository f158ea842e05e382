package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded-ad wrapper for Mintegral. The ad object is held weakly, and the campaign tracker does
 * the tracking for the mediating SDK taken from the request.
 */
public class MintegralRewardedAdapter extends BaseAdWrapper implements AdProvider {


    public final CampaignTracker mintegralWrapper;
    public final AdRequestInfo adRequest;

    public MintegralRewardedAdapter(Object adObject, AdRequestInfo adRequest, MintegralAdWrapper wrapper) {
        // A WeakReference does not keep the ad alive, so it may be cleared once the host app lets
        // go of it.
        this.setAdReference(new WeakReference<>(adObject));
        this.adRequest = adRequest;
        mintegralWrapper = new CampaignTracker(wrapper, adRequest.getSdk(), AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        // Null unless the request's ad object is itself a ViewGroup.
        return adRequest.getAdObject() instanceof ViewGroup ? (ViewGroup) adRequest.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdWrapper() {
        return mintegralWrapper;
    }

    @Override
    public void setAdObject(@Nullable Object obj) {
        // Replaces only the tracker's reference. The reference set in the constructor is left as
        // it was.
        mintegralWrapper.setAdReference(new WeakReference<>(obj));
    }

    @Override
    public void startAd() {
        mintegralWrapper.start();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // The tracker and the request are cleared after the superclass teardown. After this the
        // getters that read them may return nothing.
        mintegralWrapper.clear();
        adRequest.clear();
    }


    @Nullable
    @Override
    public String getAdUnitIdOrDefault(@Nullable Object defaultValue) {
        // The ad unit id from the request is used when it is non-empty. Otherwise the tracker's
        // placement id is returned, and defaultValue is never used.
        return !TextUtils.isEmpty(adRequest.resolveAdUnitId(getMediatedSdk(), getAdSdk())) ? adRequest.resolveAdUnitId(getMediatedSdk(), getAdSdk()) : mintegralWrapper.getPlacementId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return mintegralWrapper.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize createAdInfo() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return mintegralWrapper.getNetworkName();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return mintegralWrapper.getAdHtml();
    }

    @Nullable
    @Override
    public Double getRevenue() {
        // Always reports zero revenue.
        return 0.0;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdSdk getMediatedSdk() {
        return adRequest.getSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdInstanceId() {
        return adRequest.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdConfigType getAdConfig() {
        return AdConfigType.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType getAdState() {
        return mintegralWrapper.getRequestId();
    }

}
