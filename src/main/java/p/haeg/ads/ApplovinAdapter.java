package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AppLovin rewarded config, read from the "rewarded" section: the "raw"/"core" JSON blocks of
 * BaseJsonConfig plus the WebView ("wv"), AppLovinSdk ("sdk"), fullscreen activity ("adv"),
 * WebView-in-activity ("pwv") and VAST WebView ("vast") depths and the activity poller ("dpc");
 * the player config ("player") comes from BaseConfig. Missing keys give defaults.
 */
public class ApplovinAdapter extends AppLovinInterstitialConfig {

    public ApplovinAdapter(@Nullable JSONObject adapters) {
        // Same keys as the interstitial config, read from the "rewarded" section instead.
        super(adapters, "rewarded");
    }

    /** The "raw" block; its jsonMD is the depth of the ad JSON in the ad's WebView. */
    @NonNull
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return getRawConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewPollingConfig() {
        // Alias of the inherited getter, so both names read "pwv".
        return getPollingWebViewConfig();
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getPollingConfig() {
        // Alias of the inherited getter, so both names read "dpc".
        return getActivityPollerConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getSettings() {
        // Only the rewarded config reads "vast". A missing key gives default details.
        return parse(json, "vast", RefGenericConfigAdNetworksDetails.class);
    }

}
