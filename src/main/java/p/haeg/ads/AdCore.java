/*
 * Declares what the verification code reads from one loaded ad: its object, ids, SDK, network,
 * size, container, eCPM and serialized form, plus lifecycle calls for attaching an activity,
 * loading, showing, clearing and releasing. Only the abstract methods must be implemented. The
 * optional metadata getters default to null, or to 0 for the response time, so an implementation
 * overrides only those its network exposes.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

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
    AdObjectHolder2<?> getAdapterListener();

    @Nullable
    AdSdk getAdSdk();

    /**
     * Unlike getAdSdk, this must return a value; AdWrapperBase passes it straight into its
     * verified and blocked reports.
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

    /**
     * Must return a string even when given null, as the annotations require.
     */
    @NonNull
    String serializeData(@Nullable Object object);

    /**
     * The creative id as seen from one view of the ad (a WebView or an activity); by default the
     * ad's own creative id.
     */
    @Nullable
    default String getCreativeIdFor(@Nullable Object view) {
        return getCreativeId();
    }

    @Nullable
    default String getPlacementInfo() {
        return null;
    }

    @Nullable
    default String getRequestId() {
        return null;
    }

    @Nullable
    default String getBiddingId() {
        return null;
    }

    @Nullable
    default String getData() {
        return null;
    }

    @Nullable
    default Object getExtraData() {
        return null;
    }

    default long getAdResponseTime() {
        return 0;
    }

    @Nullable
    default String getDefaultTag() {
        return null;
    }

    @Nullable
    default AdSdk getMediationSdk() {
        return null;
    }

    @Nullable
    default AdRequestInfo getAdRequestInfo() {
        return null;
    }
}
