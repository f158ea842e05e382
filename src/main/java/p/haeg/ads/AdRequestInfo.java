/*
 * Carries the details of one ad request between adapters: the SDK that served it, a weak reference
 * to the ad object, ad unit and placement identifiers, an optional price, a network name, extras
 * and a Bundle. getPlacement resolves an identifier by trying a Bundle entry, then placementId,
 * then adUnitId.
 */
package p.haeg.ads;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdRequestInfo {

    @NonNull
    public AdSdk sdk;
    /**
     * Held weakly so this object doesn't keep the ad alive; getAdObject returns null once the ad
     * has been collected.
     */
    public final WeakReference<Object> adRef;
    public String adUnitId;
    /**
     * Separate strong field set through setAdObject; getAdObjectRef returns this one, not the
     * weakly held object given to the constructor.
     */
    public Object adObject;
    public AdSdk mediationSdk;
    /**
     * Final, and null unless the five-argument constructor supplies it.
     */
    public final Double price;
    public String networkName;
    public Map<String, Object> extras;
    public Bundle bundle;
    public String placementId;
    public String placementInfo;
    public String adContent;

    public AdRequestInfo(@NonNull AdSdk sdk, @NonNull Object adObject) {
        this(sdk, adObject, null);
    }

    public AdRequestInfo(@NonNull AdSdk sdk, @NonNull Object adObject, @Nullable String adUnitId) {
        this(sdk, adObject, adUnitId, null, null);
    }

    public AdRequestInfo(@NonNull AdSdk sdk, @NonNull Object adObject, @Nullable String adUnitId, @Nullable String networkName, @Nullable Double price) {
        this.sdk = sdk;
        this.adRef = new WeakReference<>(adObject);
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.price = price;
    }

    @NonNull
    public AdSdk getSdk() {
        return sdk;
    }

    @Nullable
    public Object getAdObject() {
        return adRef.get();
    }

    public @Nullable
    String getAdUnitId() {
        return adUnitId;
    }

    public void setSdk(@NonNull AdSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdUnitId(@Nullable String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Nullable
    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    /**
     * The ad's content as a host mediation SDK handed it over.
     */
    public void setAdContent(@Nullable String adContent) {
        this.adContent = adContent;
    }

    public void setMediationSdk(@NonNull AdSdk sdk) {
        this.mediationSdk = sdk;
    }

    @Nullable
    public Object getAdObjectRef() {
        return adObject;
    }

    public void setAdObject(@Nullable Object adObject) {
        this.adObject = adObject;
    }

    public void setNetworkName(@Nullable String networkName) {
        this.networkName = networkName;
    }

    public void setExtras(@Nullable Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * Returns the stored network name only when adSdk is the same instance as currentMediator,
     * otherwise null; asking with two different SDKs gives null even when networkName is set.
     */
    @Nullable
    public String networkNameFor(AdSdk adSdk, AdSdk currentMediator) {
        return adSdk == currentMediator ? networkName : null;
    }

    @Nullable
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(@Nullable Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementInfo() {
        return placementInfo;
    }

    public void setPlacementInfo(@Nullable String placementInfo) {
        this.placementInfo = placementInfo;
    }

    public boolean hasPlacementInfo() {
        // TextUtils.isEmpty treats both null and "" as missing.
        return !TextUtils.isEmpty(placementInfo);
    }

    @Nullable
    public String getPlacement(@NonNull String key) {
        Bundle bundle = getBundle();
        if (bundle != null) {
            // A non-null Bundle value under key wins; the cast requires it to be a String.
            Object value = bundle.get(key);
            if (value != null) {
                return (String) value;
            }
        }
        // Example: with no Bundle entry, placementId "" and adUnitId "u1", the result is "u1";
        // with placementId "p1" it is "p1".
        return !TextUtils.isEmpty(getPlacementId()) ? getPlacementId() : getAdUnitId();
    }

    /**
     * Drops every mutable reference so the request info no longer pins the ad; sdk, adUnitId and
     * price stay as they are.
     */
    public void clear() {
        if (adRef != null) {
            // Clearing the weak reference makes getAdObject return null from now on.
            adRef.clear();
        }
        bundle = null;
        mediationSdk = null;
        adObject = null;
        networkName = null;
        if (extras != null) {
            // The extras map is emptied in place rather than dropped, so any other holder of the
            // same map sees it empty too.
            extras.clear();
        }
        bundle = null;
        placementId = null;
        placementInfo = null;
        adContent = null;
    }
}
