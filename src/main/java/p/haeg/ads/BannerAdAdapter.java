package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

/**
 * Adapter for banner ads.
 * Handles lifecycle and metadata for a single banner view.
 */
public class BannerAdAdapter extends AdViewAdapter {

    public final WeakReference<Object> viewRef;

    public final FyberAdSpotManager bannerController;

    public final AdRequestInfo adHolder;


    public BannerAdAdapter(Object adView, AdRequestInfo info, AdEventHolder eventHolder) {
        this.viewRef = new WeakReference<> (adView);
        this.adHolder = info;
        // The spot id comes from the "spotId" request parameter; the reflection ids select the
        // Fyber banner internals.
        this.bannerController = new FyberAdSpotManager(eventHolder, adHolder.getSdk(), AdFormat.BANNER, adHolder.getParam("spotId"), new FyberReflectionIds(AdViewType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdViewType.FYBER_BANNER_CID, AdViewType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdViewType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER, AdViewType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT, AdViewType.FYBER_BANNER_VAST_TAG, AdViewType.FYBER_BANNER_VAST_ESCAPED_TAG, AdViewType.FYBER_BANNER_HTML_VIEW_TAG));

    }

    @Nullable
    public InneractiveAdSpot getSpot() {
        return bannerController.getAdSpot();
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onDetach() {

    }

    @Override
    @Nullable
    public Object getAdView() {
        return viewRef.get();
    }

    @Override
    @Nullable
    public String getAdUnitIdFor(@Nullable Object detectedAdView) {
        // The argument is ignored, and the id always comes from the Fyber spot manager.
        return bannerController.getAdUnitId();
    }

    @Override
    @Nullable
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Override
    @NonNull
    public DisplaySize getSize() {
        // The size is always the fixed banner size, whatever the view's real layout.
        return new DisplaySize(AdFormat.BANNER);
    }

    @Override
    @Nullable
    public ViewGroup getViewGroup() {
        return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
    }

    @Override
    @Nullable
    public AdSession getController() {
        return bannerController;
    }


    @Override
    @Nullable
    public String getXmlContent() {
        return bannerController.getXml();
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        // Always FYBER; the mediating source SDK is given by getAdSdkSource.
        return AdSdk.FYBER;
    }


    @Override
    public void attachView(@Nullable Object view) {
        // Each attach retries the load, but the manager returns early once it already holds a
        // response.
        this.bannerController.loadAd(new WeakReference<Object>(view));
    }

    @Override
    public void pause() {
        // Pausing only notifies the controller; no timers are stopped here.
        bannerController.onReady();
    }

    @Override
    public void destroy() {
        // Removes the hierarchy listener before the reference is dropped, while the view is still
        // reachable.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        bannerController.clear();
        adHolder.clear();
    }

    @Override
    @Nullable
    public String getCreativeId() {
        return bannerController.getAdId();
    }


    @Nullable
    @Override
    public AdSdk getAdSdkSource() {
        return adHolder.getSdk();
    }
    @Nullable
    @Override
    public String getPlacement() {
        return adHolder.getPlacementInfo();
    }


    @Override
    @Nullable
    public Double getEcpm() {
        return null;
    }
}
