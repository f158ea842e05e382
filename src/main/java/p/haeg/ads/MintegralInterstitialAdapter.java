package p.haeg.ads;

import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Campaign data of a Mintegral interstitial: the rewarded data source with the interstitial config.
 */
public class MintegralInterstitialAdapter extends MintegralRewardedAdapter {

    public MintegralInterstitialAdapter(Object adObject, AdRequestInfo adRequest, InterstitialNetworkConfig config) {
        // Reuses the rewarded extraction; only the format and object type differ.
        super(adObject, adRequest, config, AdFormat.INTERSTITIAL, AdObjectType.MINTEGRAL_INTERSTITIAL_OBJECT);
    }
}
