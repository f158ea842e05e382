/*
 * Wraps an AppLovin banner ad object: holds it by weak reference, passes it to an
 * AppLovinBannerAdData tracker when loaded, and answers ids from that tracker and from the request
 * info. The view may be collected at any time, so getAdObject and getContainer can return null.
 * release detaches the hierarchy listener, drops the view and clears both the tracker and the
 * request info, while clear only resets the tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdapter extends AdWrapper{

    public final WeakReference<Object> viewRef;
    public final AdRequestInfo adUnit;
    public final AppLovinBannerAdData tracker;

    public BannerAdapter(Object adRef, AdRequestInfo adUnit, AdNetworkConfig3 advertisementConfig) {
        viewRef = new WeakReference<>(adRef);
        this.adUnit = adUnit;
        // The tracker is built with the request's mediation SDK, while getAdSdk always reports
        // AppLovin.
        tracker = new AppLovinBannerAdData(advertisementConfig, adUnit.getSdk());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return viewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null when the object is gone or is not a ViewGroup.
        return viewRef.get() instanceof ViewGroup ? (ViewGroup) viewRef.get() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return tracker;
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        tracker.loadAd(new WeakReference<>(view));
    }

	@Override
	public void onShow() {

	}

	@Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // Returns the tracker's ad id whatever object is passed in.
        return tracker.getAdId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The tracker's ad tag is what this adapter reports as its creative id.
        return tracker.getAdTag();
    }

    @Nullable
    @Override
    public String getDefaultTag() {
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
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adUnit.getPlacementInfo();
    }

    @Override
    public void clear() {
        tracker.onReset();
    }

    @Override
    public void release() {
        // The hierarchy listener is cleared before the reference is dropped, since afterwards the
        // view can no longer be reached.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }

        viewRef.clear();
        tracker.clearAd();
        adUnit.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

}
