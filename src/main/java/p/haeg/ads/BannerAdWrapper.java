package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner wrapper that delegates data collection and loading to an IronSourceBanner presenter and
 * reports IronSource as its SDK.
 */
public class BannerAdWrapper extends AdViewAdapter {

    /**
     * Held weakly so this wrapper never keeps the banner view alive; getters may return null once
     * it is collected.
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
    public Object getAdView() {
        return viewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdViewGroup() {
        return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdObjectHolder() {
        return presenter;
    }

    @Override
    public void collectAdData(@Nullable Object key) {
        presenter.parseBid(viewRef);
    }

    @Override
    public void loadAdData() {
        presenter.load();
    }

    @Override
    public void release() {
        // Removes the hierarchy listener before the reference is cleared, while the view is still
        // reachable.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ViewGroup vG = (ViewGroup) viewRef.get();
            vG.setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        presenter.reset();
        adInfo.clear();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onDetached() {

    }

    @Nullable
    @Override
    public String getCreativeId(@Nullable Object fromCache) {
        return presenter.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getDisplaySize() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getExtraInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public Double getRevenue() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always IronSource; the network that actually served the ad comes from getMediatedSdk().
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getMediatedSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adInfo.getPlacementInfo();
    }
}
