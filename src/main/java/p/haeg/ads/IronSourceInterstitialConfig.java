/*
 * Holds the interstitial section of the ironSource remote config and turns its "raw" object into
 * RefStringConfigAdNetworksDetails with Gson.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends AdNetworkConfig4 {
    public RefStringConfigAdNetworksDetails details;

    public IronSourceInterstitialConfig(@Nullable JSONObject remoteConfig) {
        super(AdObjectType.IRONSOURCE_INTERSTITIAL_CID);
        // configJson is replaced only when the remote config has an "interstitial" object. It has
        // to be set before loadConfigs, because parseDetails reads from it.
        if (remoteConfig != null && remoteConfig.optJSONObject("interstitial") != null) {
            configJson = remoteConfig.optJSONObject("interstitial");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        parseDetails();

    }

    /**
     * Retrieves the ref-string IS configuration.
     *
     * @return The ref-string IS configuration.
     * @see RefStringConfigAdNetworksDetails
     */
    public @NonNull
    RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final void parseDetails() {
        JSONObject raw = configJson.optJSONObject("raw");
        // Without a "raw" object, a default details instance is used, so getDetails has a value
        // even when the section is absent.
        if (raw == null) {
            details = new RefStringConfigAdNetworksDetails();
            return;
        }
        this.details = gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
