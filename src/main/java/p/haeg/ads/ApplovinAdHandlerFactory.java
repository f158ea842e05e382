/*
 * Builds the handler for an AppLovin rewarded ad. It fetches the shared AppLovin rewarded adapter,
 * loads the ad's VAST data through a VastAdLoader, and picks one of three handler types according
 * to what the load found. The placement is looked up under a key that depends on the mediation SDK
 * named in the request.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class ApplovinAdHandlerFactory implements WrapperFactory {
    @NonNull
    @Override
    public AdAdapter createWrapper(@NonNull AdEventReporter reporter, @Nullable AHListener ahListener, @Nullable AdCallback callback, @NonNull AdRequestInfo adInfo, @NonNull Object adRef) {
        ApplovinAdapter adapter = (ApplovinAdapter) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);

        String key = getPlacementKey(adInfo.getSdk());

        VastAdLoader vastAdLoader = new VastAdLoader(
                adapter,
                adInfo.getSdk(),
                AdFormat.REWARDED, AdObjectType.APPLOVIN_REWARDED_OBJECT, AdObjectType.APPLOVIN_REWARDED_JSON,
                AdObjectType.APPLOVIN_REWARDED_CID,
                adInfo.getPlacement(key)
        );

        // The load must happen before the checks below, because hasXmlContent and isVideo report
        // on what it found. The ad is passed by weak reference.
        vastAdLoader.loadAd(new WeakReference<Object>(adRef));

        // XML content takes precedence, so an ad with both XML and video gets
        // ApplovinRewardedHandler. Video alone gets RewardedAdapter, and anything else gets
        // RewardedAdapter2.
        if (vastAdLoader.hasXmlContent()) {
            return new ApplovinRewardedHandler(
                    reporter,
                    ahListener,
                    callback,
                    adInfo,
                    vastAdLoader,
                    adRef
            );
        } else if (vastAdLoader.isVideo()) {
            return new RewardedAdapter(
                    reporter,
                    ahListener,
                    callback,
                    adInfo,
                    vastAdLoader,
                    adRef
            );
        } else {
            return new RewardedAdapter2(
                    reporter,
                    ahListener,
                    callback,
                    adInfo,
                    vastAdLoader,
                    adRef
            );
        }
    }

    public final String getPlacementKey(AdSdk adSdk) {
        // Example: AdSdk.GAM maps to "zone_id", while any SDK other than ADMOB or GAM maps to
        // "placement_id".
        switch (adSdk) {
            case ADMOB:
            case GAM:
                return "zone_id";
            default:
                return "placement_id";
        }
    }
}
