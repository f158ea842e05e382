package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * IronSource banner config, read from the "banner" section: the bid search ("raw") and the
 * WebView search ("wv").
 */
public class AdPlacement extends AdNetworkConfig4 {
    public RefStringConfigAdNetworksDetails bidConfig;

    public AdPlacement(@Nullable JSONObject remoteConfig) {
        // The object type is fixed to the IronSource banner, whatever the config holds.
        super(AdObjectType.IRONSOURCE_BANNER_OBJECT);
        // Without a "banner" section, configJson keeps the value it already had.
        if (remoteConfig != null && remoteConfig.optJSONObject("banner") != null) {
            configJson = remoteConfig.optJSONObject("banner");
        }
        // Runs after configJson is chosen, so the banner section is the one read.
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        JSONObject raw = configJson.optJSONObject("raw");
        // A missing "raw" block gives an empty details object, so bidConfig is never null after
        // loading.
        bidConfig = raw == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /** The bid search: its key is a format pattern taking the placement name. */
    @NonNull
    public RefStringConfigAdNetworksDetails getBidConfig() {
        return bidConfig;
    }

    /** The WebView search settings. */
    @NonNull
    public RefGenericConfigAdNetworksDetails getConfig() {
        return getGenericDetails();
    }
}
