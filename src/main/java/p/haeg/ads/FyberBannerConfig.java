/*
 * Builds Fyber's banner config by reading the "banner" section through FyberInterstitialSpot.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Fyber's "banner" config section.
 */
public class FyberBannerConfig extends FyberInterstitialSpot {

    public FyberBannerConfig(@Nullable JSONObject data) {
        super(data, "banner");
    }
}
