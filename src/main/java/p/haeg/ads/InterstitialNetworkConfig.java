/*
 * Interstitial configuration that, after the base load, reads two optional sections, "max_adview"
 * and "wv", into RefGenericConfigAdNetworksDetails objects using the inherited gson. A missing
 * section yields a default-constructed object, so both getters are non-null once load has run and
 * null before it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialNetworkConfig extends BaseAdConfig {

    public RefGenericConfigAdNetworksDetails maxAdViewDetails;
    public RefGenericConfigAdNetworksDetails webViewDetails;

    public InterstitialNetworkConfig(@Nullable JSONObject config) {
        super("interstitial", config);
    }

    @Override
    public void load() {
        // The base load runs first, then both readers work on the inherited config object.
        super.load();
        loadMaxAdViewDetails();
        loadWebViewDetails();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdViewDetails() {
        return maxAdViewDetails;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public final void loadMaxAdViewDetails() {
        JSONObject maxAdViewDetailsJson = config.optJSONObject("max_adview");
        if (maxAdViewDetailsJson == null) {
            maxAdViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            // The section is turned back into text because gson parses a JSON string here, not an
            // org.json object.
            maxAdViewDetails = gson.fromJson(maxAdViewDetailsJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadWebViewDetails() {
        JSONObject webViewDetailsJson = config.optJSONObject("wv");
        if (webViewDetailsJson == null) {
            webViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewDetails = gson.fromJson(webViewDetailsJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
