package p.haeg.ads;

import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Ad data of a Fyber interstitial (MRAID and VAST alike): the rewarded data source for the
 * interstitial format.
 */
public class FyberInterstitialAdInfo extends FyberRewardedAdapter {

    public FyberInterstitialAdInfo(Object adRef, AdRequestInfo adUnit, FyberAdSpotManager tracker) {
        // Same as the rewarded data source. Only the format differs, set to INTERSTITIAL.
        super(adRef, adUnit, tracker, AdFormat.INTERSTITIAL);
    }
}
