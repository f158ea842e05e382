/*
 * Adapter for a banner served by MINTEGRAL. It holds the ad object weakly and delegates tracking
 * and identifiers to a CampaignTracker built from the banner config. onAdLoaded hands the loaded
 * object to the tracker, and release detaches everything in one pass. Placement, ad unit and
 * request ids come from the tracker, while the mediation SDK and network name come from the
 * AdRequestInfo given at construction.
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

public class MintegralBannerAd3 extends AdWrapper {

    /**
     * Weak, so getAdObject returns null once the ad object has been garbage collected.
     */
    public final WeakReference<Object> adRef;
    public final CampaignTracker sessionController;
    public final AdRequestInfo adInfo;

    public MintegralBannerAd3(Object ad, AdRequestInfo metadata, BannerConfig config) {
        this.adRef = new WeakReference<>(ad);
        this.adInfo = metadata;
        this.sessionController = new CampaignTracker(config, adInfo.getSdk(), AdFormat.BANNER, AdObjectType.MINTEGRAL_BANNER_OBJECT);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container is the object recorded in adInfo, not adRef, and only when it is a
        // ViewGroup.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return sessionController;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        sessionController.attach(new WeakReference<>(adObject));
    }

    @Override
    public void onShow() {
    }

    @Override
    public void release() {
        // Removes the hierarchy listener from a ViewGroup ad before the reference, tracker and
        // info are cleared.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        sessionController.release();
        adInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    public void onTrackingPause() {

    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object o) {
        // The argument is ignored; adInfo's network name for the mediation and ad SDK pair wins
        // when non-empty, and the tracker's id is used otherwise.
        return !TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getAdSdk())) ? adInfo.networkNameFor(getMediationSdk(), getAdSdk()) : sessionController.getId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        // Same value as getPlacementId.
        return sessionController.getPlacementId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return sessionController.getPlacementId();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return sessionController.getRequestId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return 0D;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return adInfo.getPlacementInfo();
    }
}
