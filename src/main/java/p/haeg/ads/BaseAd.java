package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import org.json.JSONObject;

/**
 * Full-screen ad whose content is JSON: on load the ad is resolved, its JSON read and the URLs in
 * it checked; on display the subclass looks at the shown ad.
 */
public abstract class BaseAd extends BaseVerifiedAd {

    public BaseAd(@NonNull AdEventReporter reporter, @Nullable AHListener listener, @Nullable AdCallback eventHandler, @NonNull AdRequestInfo adInfo, @NonNull Object adObject, AdFormat adFormat, @Nullable AdMediaSource resourceHolder) {
        super(reporter, listener, eventHandler, adInfo, adObject, adFormat, resourceHolder);
    }

    /**
     * The object that holds the ad's data, found from what the network handed over.
     */
    @Nullable
    public Object resolveAdObject(@Nullable Object ad, @Nullable String creativeId) {
        // Default: the handed-over object is the ad itself, and creativeId is not used. Subclasses
        // override this to reach the data holder.
        return ad;
    }

    /**
     * The ad is on screen; ad is what getAdContent gave for the shown view.
     */
    public void onAdDisplayed(@Nullable Object ad) {
    }

    @Nullable
    public Object getAdContent(@Nullable Object ad) {
        // Default passes the view through unchanged to onAdDisplayed.
        return ad;
    }

    @Nullable
    public JSONObject getAdJson(@NonNull Object ad) {
        // Default has no JSON, so onAdData reports the ad as validated on display.
        return null;
    }

    /**
     * Checks the URLs of the ad's JSON. Without JSON nothing can be checked now, so the ad is
     * reported as validated on display.
     */
    public void onAdData(@Nullable Object ad, @Nullable JSONObject json) {
        if (json == null) {
            // The report names the holder's ad object, not the resolved one, and nothing is
            // verified.
            reporter.reportNotVerified(adHolder.getAdObject(), adFormat, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, adInfo.getAdSdk(), eventHandler);
            return;
        }
        verifyResources(ad, json, AdUtils2.extractUrlsFromJson(json));
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // The creative id of the request info goes to the resolver.
        Object resolved = resolveAdObject(ad, adInfo.getCreativeId());
        // The data source reads the ad's JSON from the resolved ad before it is asked for it.
        if (resolved != null) {
            adInfo.onAdLoaded(resolved);
        }
        // A null resolved object counts as no JSON and takes the not-verified path.
        onAdData(resolved, resolved != null ? getAdJson(resolved) : null);
    }

    @Override
    public void onAdViewAttached(@Nullable Object view) {
        super.onAdViewAttached(view);
        // The hook gets getAdContent's result, not the raw view.
        onAdDisplayed(getAdContent(view));
    }
}
