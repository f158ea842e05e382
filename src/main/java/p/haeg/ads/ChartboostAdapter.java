package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Chartboost banner config, read from the "banner" section: the creative-id searches ("cid") and
 * the WebView search ("wv").
 */
public class ChartboostAdapter extends AdNetworkConfig4 {

    public ChartboostAdapter(@Nullable JSONObject remoteConfig) {
        // The object type is fixed to the Chartboost banner creative-id search.
        super(AdObjectType.CHARTBOOST_BANNER_CID);
        // Without a "banner" section, configJson keeps the value it already had.
        if (remoteConfig != null && remoteConfig.optJSONObject("banner") != null) {
            configJson = remoteConfig.optJSONObject("banner");
        }
        // Runs after configJson is chosen, so it reads the banner section.
        loadConfigs();
    }

    /** The WebView search settings. */
    @NonNull
    public RefGenericConfigAdNetworksDetails getSettings() {
        return getGenericDetails();
    }

    /** The text holding the creative id found in the banner, or null. */
    @Nullable
    public String findCreativeIdText(Object banner, AdSdk sdk, AdFormat adFormat) {
        return resolveCid(banner, sdk, adFormat);
    }
}
