// Stand-in for the AppLovin MAX SDK: the implementation behind a MaxAdView, holding its listener
// (read by reflection under the name "adListener") and the ad it shows.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdViewImpl {
    public MaxAdViewAdListener adListener;
    public MaxAd loadedAd;
}
