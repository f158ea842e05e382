package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Meson ad wrapper that holds the ad view only weakly.
 */
public class MesonAd extends BaseAdWrapper {

    public final WeakReference<Object> viewRef;
    public final AdRequestInfo ad;
    public final MesonViewHelper viewHelper;

    public MesonAd(Object adObject, AdRequestInfo ad2, MesonViewHelper wrapper) {
        this.viewRef = new WeakReference<>(adObject);
        this.ad = ad2;
        this.viewHelper = wrapper;
    }

    @Override
    public @Nullable Object getAdView() {
        return viewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        // The container is the request's ad object only when that object is a ViewGroup.
        return ad.getAdObject() instanceof ViewGroup ? (ViewGroup) ad.getAdObject() : null;
    }


    @Override
    public @Nullable AdSession getAdSession() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object wv) {

    }


    @Override
    public void refresh() {

    }

    @Override
    public void release() {
        if (viewRef.get() != null) {
            // Only a ViewGroup view has its hierarchy listener detached and the reference cleared;
            // request info is always cleared.
            if (viewRef.get() instanceof ViewGroup) {
                ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
                viewRef.clear();
            }
        }
        ad.clear();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void onDisplay() {

    }

    @Override
    public @NonNull String getCreativeId(@Nullable Object wv) {
        if (!TextUtils.isEmpty(ad.getCreativeId(getMediatedSdk(), getAdSdk())))
            return ad.getCreativeId(getMediatedSdk(), getAdSdk());
        // Returns null when the id is empty, despite the NonNull annotation.
        return null;
    }

    @Override
    public @Nullable String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Override
    public @Nullable AdSdk getMediatedSdk() {
        return ad.getSdk();
    }

    @Override
    public @NonNull AdFormatInfo getAdFormatInfo() {
        return null;
    }

    @Override
    public @Nullable String getAdditionalInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return null;
    }

    @Override
    public @NonNull Double getPrice() {
        // Returns null despite the NonNull annotation.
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
