/*
 * Banner ad configuration: after the shared base loading, the optional "wv" object of the config
 * JSON is read into a network-details model, so getNetworkDetails has a value once load has run.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig extends BaseAdConfig {

    public RefGenericConfigAdNetworksDetails networkDetails;

    public BannerConfig(@Nullable JSONObject jsonData) {
        super("banner", jsonData);
    }

    @Override
    public void load() {
        super.load();
        // Parsing runs only after the base load has finished.
        parseNetworkDetails();
    }

    public void parseNetworkDetails() {
        JSONObject wvObject = config.optJSONObject("wv");
        if (wvObject == null) {
            // A missing "wv" object yields an empty details object rather than null, which keeps
            // the getter's non-null contract.
            networkDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        networkDetails = gson.fromJson(wvObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
    @NonNull
    public RefGenericConfigAdNetworksDetails getNetworkDetails() {
        return networkDetails;
    }
}
