/*
 * Wraps a loaded banner view for the SDK. The view is held weakly; an IronSourceBanner presenter
 * built from the request info answers listener and creative-id calls, and AdRequestInfo supplies
 * the unit id, mediation SDK and placement. onAdLoaded hands the weak view reference to the
 * presenter's parseBid. release detaches the container's hierarchy listener, clears the reference
 * and resets both presenter and request info, after which getAdObject and getContainer return
 * null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper extends AdWrapper {

    /**
     * Weak so that the wrapper does not keep a removed banner alive; every getter must therefore
     * allow for null once the view is collected.
     */
    public final WeakReference<Object> viewRef;
    public final IronSourceBanner presenter;
    public final AdRequestInfo adInfo;

    public BannerAdWrapper(Object view, AdRequestInfo resAdInfo, AdPlacement adPlacement) {
        viewRef = new WeakReference<>(view);
        adInfo = resAdInfo;
        presenter = new IronSourceBanner(adPlacement, resAdInfo.getSdk(), AdFormat.BANNER, resAdInfo.getAdUnitId());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return viewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null both when the view is gone and when the ad object is not a ViewGroup.
        return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return presenter;
    }

    @Override
    public void onAdLoaded(@Nullable Object key) {
        presenter.parseBid(viewRef);
    }

    @Override
    public void clear() {
        presenter.load();
    }

    @Override
    public void release() {
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ViewGroup vG = (ViewGroup) viewRef.get();
            // Drops any hierarchy-change listener on the container before the reference is
            // cleared.
            vG.setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        presenter.reset();
        adInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void onShow() {

    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object fromCache) {
        return presenter.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // Built fresh from the banner format on each call, not measured from the actual view.
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return null;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always IronSource; the network that actually served the ad comes from getMediationSdk().
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adInfo.getPlacementInfo();
    }
}
