/*
 * Wraps one banner view for the verification layer and answers its metadata queries from a
 * FyberAdSpotManager built at construction and from the request info. The view is held only
 * weakly. onAdLoaded hands the loaded view to the manager so it can locate the ad spot. release
 * tears down the view listener, the manager and the request info together.
 */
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
public class BannerAdAdapter extends AdWrapper {

    /**
     * Weak so this adapter never keeps the banner view alive; every getter that reads it may see
     * null once the view is collected.
     */
    public final WeakReference<Object> viewRef;

    public final FyberAdSpotManager bannerController;

    public final AdRequestInfo adHolder;


    public BannerAdAdapter(Object adView, AdRequestInfo info, FyberInterstitialSpot eventHolder) {
        this.viewRef = new WeakReference<> (adView);
        this.adHolder = info;
        // The manager gets the placement stored under "spotId", the banner format, and the set of
        // banner object type keys it uses to find SDK objects inside the view.
        this.bannerController = new FyberAdSpotManager(eventHolder, adHolder.getSdk(), AdFormat.BANNER, adHolder.getPlacement("spotId"), new FyberReflectionIds(AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdObjectType.FYBER_BANNER_CID, AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT, AdObjectType.FYBER_BANNER_VAST_TAG, AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG, AdObjectType.FYBER_BANNER_HTML_VIEW_TAG));

    }

    @Nullable
    public InneractiveAdSpot getSpot() {
        return bannerController.getSpot();
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @Override
    public void clear() {

    }

    @Override
    @Nullable
    public Object getAdObject() {
        return viewRef.get();
    }

    @Override
    @Nullable
    public String getCreativeIdFor(@Nullable Object detectedAdView) {
        // The argument is ignored; the manager's resource id is returned for any view passed in.
        return bannerController.getResourceId();
    }

    @Override
    @Nullable
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Override
    @NonNull
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Override
    @Nullable
    public ViewGroup getContainer() {
        // Returns null both when the view has been collected and when it is not a ViewGroup.
        return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
    }

    @Override
    @Nullable
    public AdObjectHolder2<?> getAdapterListener() {
        return bannerController;
    }


    @Nullable
    public String getXmlContent() {
        // XML content here is whatever the manager reports as its video URL.
        return bannerController.getVideoUrl();
    }

    @Override
    @NonNull
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }


    @Override
    public void onAdLoaded(@Nullable Object view) {
        // A fresh weak reference is passed, so the manager holds the loaded view no more strongly
        // than this adapter does.
        this.bannerController.findAdSpot(new WeakReference<Object>(view));
    }

    public void pause() {
        // Nothing to pause: the controller keeps no timers.
    }

    @Override
    public void release() {
        // The hierarchy listener is removed before the reference is cleared, since afterwards the
        // view can no longer be reached.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        bannerController.reset();
        adHolder.clear();
    }

    @Override
    @Nullable
    public String getCreativeId() {
        return bannerController.getCreativeId();
    }


    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adHolder.getSdk();
    }
    @Nullable
    @Override
    public String getPlacementInfo() {
        return adHolder.getPlacementInfo();
    }


    @Override
    @Nullable
    public Double getEcpm() {
        // Always null: callers get no eCPM from this adapter.
        return null;
    }
}
