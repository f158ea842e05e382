/*
 * Builds the adapter for a rewarded ad by first locating its ad spot. createAdapter delegates to
 * createWrapper, which fetches the provider from AdapterManager. It then sets up a
 * FyberAdSpotManager with the rewarded reflection keys and the request's "spotId" placement, and
 * asks it to find the spot from layoutParams. The same manager goes to FyberRewardedAdapter3 when
 * isVideoAd is true, and to FyberRewardedAdapter2 otherwise.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class FyberAdEventBuilder implements WrapperFactory {
    public final RewardedConfig3 sdkWrapper = (RewardedConfig3) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);

    @NonNull
    public AdAdapter createAdapter(
            @NonNull AdEventReporter reporter,
            @Nullable AHListener ahListener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo adRequestInfo,
            @NonNull Object layoutParams
    ) {
        return createWrapper(reporter, ahListener, adCallback, adRequestInfo, layoutParams);
    }

    public final AdAdapter createWrapper(
            @NonNull AdEventReporter reporter,
            @Nullable AHListener ahListener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo adRequestInfo,
            @NonNull Object layoutParams
    ) {

        // Looked up on each call, so each new adapter gets the provider registered at that moment.
        FyberInterstitialSpot sdkAdapter = (FyberInterstitialSpot) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);

        // The eight keys are positional, so their order has to match the FyberReflectionIds
        // constructor.
        FyberReflectionIds reflectionIds = new FyberReflectionIds(
                AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                AdObjectType.FYBER_REWARDED_CID,
                AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                AdObjectType.FYBER_REWARDED_VAST_TAG,
                AdObjectType.FYBER_REWARDED_VAST_ESCAPED_TAG,
                AdObjectType.FYBER_REWARDED_HTML_VIEW_TAG
        );

        FyberAdSpotManager adSpotManager = new FyberAdSpotManager(
                sdkAdapter,
                adRequestInfo.getSdk(),
                AdFormat.REWARDED,
                adRequestInfo.getPlacement("spotId"),
                reflectionIds);

        // The manager gets layoutParams only through a WeakReference, so this reference alone does
        // not keep it reachable. The search runs before isVideoAd is asked.
        adSpotManager.findAdSpot(new WeakReference<>(layoutParams));

        if (adSpotManager.isVideoAd()) {
            return new FyberRewardedAdapter3(reporter, ahListener, adCallback, adRequestInfo, adSpotManager, layoutParams);
        } else {
            return new FyberRewardedAdapter2(reporter, ahListener, adCallback, adRequestInfo, adSpotManager, layoutParams);
        }
    }
}
