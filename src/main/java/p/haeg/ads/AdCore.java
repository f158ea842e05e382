package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

/**
 * One ad source behind an adapter: lifecycle calls such as attachActivity, onAdLoaded, onShow and
 * release, plus accessors for the ad's metadata.
 */
public interface AdCore {
    void attachActivity(Activity activity);
    void release();
    void onAdLoaded(@Nullable Object adObject);
    void onShow();
    void clear();
    CreativeType createAdapter();

    @Nullable
    Object getAdObject();

    @Nullable
    String getPlacementId();

    @Nullable
    String getCreativeId();

    @Nullable
    AdSession getAdapterListener();

    @Nullable
    AdSdk getAdSdk();

    /**
     * Reporting in AdWrapperBase uses this one, because it must always have an SDK value to pass
     * on.
     */
    @NonNull
    AdSdk getNonNullAdSdk();

    @Nullable
    String getNetworkName();

    @NonNull
    String getAdUnitId();

    @NonNull
    DisplaySize getConfig();

    @Nullable
    ViewGroup getContainer();

    @Nullable
    String getSdkVersion();

    @Nullable
    Double getEcpm();

    @NonNull
    String serializeData(@Nullable Object object);
}
