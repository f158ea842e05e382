/*
 * Wraps a Meson ad for AdWrapper: the ad object is held weakly, while unit ID, placement,
 * mediation SDK, container and creative ID come from the AdRequestInfo. release detaches the
 * hierarchy listener from the object when it is a ViewGroup and then clears the request info. The
 * load, clear, show and activity callbacks do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

public class MesonAd extends AdWrapper {

    /**
     * Weak, so the wrapper does not keep the ad view alive; getAdObject returns null once it is
     * collected.
     */
    public final WeakReference<Object> viewRef;
    public final AdRequestInfo ad;
    public final BannerAdConfig2 viewHelper;

    public MesonAd(Object adObject, AdRequestInfo ad2, BannerAdConfig2 wrapper) {
        this.viewRef = new WeakReference<>(adObject);
        this.ad = ad2;
        this.viewHelper = wrapper;
    }

    @Override
    public @Nullable Object getAdObject() {
        return viewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container is the request info's ad object, not viewRef, and only when it is a
        // ViewGroup.
        return ad.getAdObject() instanceof ViewGroup ? (ViewGroup) ad.getAdObject() : null;
    }


    @Override
    public @Nullable AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object wv) {

    }


    @Override
    public void clear() {

    }

    @Override
    public void release() {
        if (viewRef.get() != null) {
            // A non-ViewGroup object stays referenced, but the request info is cleared in every
            // case.
            if (viewRef.get() instanceof ViewGroup) {
                ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
                viewRef.clear();
            }
        }
        ad.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public @NonNull String getCreativeIdFor(@Nullable Object wv) {
        // Uses the network name for this mediation SDK and MESON when it is non-empty; otherwise
        // the result is null.
        if (!TextUtils.isEmpty(ad.networkNameFor(getMediationSdk(), getAdSdk())))
            return ad.networkNameFor(getMediationSdk(), getAdSdk());
        return null;
    }

    @Override
    public @Nullable String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return ad.getSdk();
    }

    @Override
    public @NonNull DisplaySize getConfig() {
        return null;
    }

    @Override
    public @Nullable String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @Override
    public @NonNull Double getEcpm() {
        return null;
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Override
    public @Nullable String getPlacementInfo() {
        return ad.getPlacementInfo();
    }

}
