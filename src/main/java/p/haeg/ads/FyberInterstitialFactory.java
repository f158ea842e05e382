/*
 * Builds the Fyber interstitial adapter. It fetches the registered Fyber interstitial adapter from
 * AdapterManager and wraps it in a FyberAdSpotManager. That manager is configured with the
 * request's SDK, the "spotId" placement and a fixed set of reflection ids. It then locates the ad
 * spot from the ad object and returns the video adapter when the spot is a video ad, or the
 * general adapter otherwise.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class FyberInterstitialFactory implements WrapperFactory {

    @NonNull
    @Override
    public AdAdapter createWrapper(@NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        Object iAdAdapter = AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
        FyberInterstitialSpot fyberInterstitialSpot = (FyberInterstitialSpot) iAdAdapter;
        // adRequestInfo.getSdk() must already be set at this point; AdSdkResolver calls setSdk
        // before invoking this factory.
        FyberAdSpotManager fyberAdSpotManager = new FyberAdSpotManager(fyberInterstitialSpot, adRequestInfo.getSdk(), AdFormat.INTERSTITIAL, adRequestInfo.getPlacement("spotId"), new FyberReflectionIds(
                AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                AdObjectType.FYBER_INTERSTITIAL_CID,
                AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                AdObjectType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                AdObjectType.FYBER_INTERSTITIAL_VAST_TAG,
                AdObjectType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                AdObjectType.FYBER_INTERSTITIAL_HTML_VIEW_TAG));
        fyberAdSpotManager.findAdSpot(new WeakReference<Object>(adObject));
        // isVideoAd is asked only after findAdSpot has been given the ad object, so the choice of
        // adapter depends on that lookup.
        if (fyberAdSpotManager.isVideoAd()) {
            // The video adapter takes no AdCallback, so the callback is dropped on this path.
            return new FyberInterstitialAdapter2(adContext, ahListener, adRequestInfo, fyberAdSpotManager, adObject);
        }
        return new FyberInterstitialAdapter(adContext, ahListener, adCallback, adRequestInfo, fyberAdSpotManager, adObject);
    }

}
