/*
 * Builds the interstitial adapter for one network. It reads that network's interstitial config,
 * loads an AdvertisementTracker from the ad object using the placement found under an SDK-specific
 * key, and picks the adapter class according to whether the tracker reports a video.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class VungleInterstitialFactory implements WrapperFactory {
    @NonNull
    @Override
    public AdAdapter createWrapper(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo requestInfo, @NonNull Object adObject) {
        InterstitialConfig3 config = (InterstitialConfig3) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
        String placementKey = getPlacementKey(requestInfo.getSdk());
        AdvertisementTracker tracker = new AdvertisementTracker(config, requestInfo.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.VUNGLE_INTERSTITIAL_ADVERTISEMENT, requestInfo.getPlacement(placementKey));
        // The tracker loads from the ad object here, before hasVideo is asked.
        tracker.loadAdvertisement(new WeakReference<>(adObject));
        if (tracker.hasVideo()) {
            return new VungleInterstitialAdapter2(adEventReporter, ahListener, adCallback, requestInfo, tracker, adObject);
        }
        return new VungleInterstitial(adEventReporter, ahListener, adCallback, requestInfo, tracker, adObject);
    }

    // ADMOB, GAM and MAX keep the placement under a different key
    public final String getPlacementKey(AdSdk sdk) {
        // Example: for a request mediated by MAX, getPlacement receives "placementID", while any
        // SDK not listed receives "placement_id"; a null sdk makes the switch throw
        // NullPointerException.
        switch (sdk) {
            case GAM:
            case ADMOB:
            case MAX:
                return "placementID";
            default:
                return "placement_id";
        }
    }

}
