/*
 * Holds the "rewarded" ad config and, on load, parses its "max_adview" and "wv" sub-objects with
 * gson into RefGenericConfigAdNetworksDetails. A missing sub-object yields a default-constructed
 * instance, so after load neither getter returns null; before load both return null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MintegralAdWrapper extends BaseAdConfig {
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;

    public MintegralAdWrapper(@Nullable JSONObject config) {
        super("rewarded", config);
    }

    @Override
    public void load() {
        // The sub-objects are parsed after super.load and read the inherited config and gson
        // fields.
        super.load();
        parseMaxAdViewConfig();
        parseWebViewConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseMaxAdViewConfig() {
        // optJSONObject also returns null when the value is not an object, and that case gets the
        // default instance too.
        JSONObject maxConfig = config.optJSONObject("max_adview");
        if (maxConfig == null) {
            maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        maxAdViewConfig = gson.fromJson(maxConfig.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWebViewConfig() {
        JSONObject webViewJson = config.optJSONObject("wv");
        if (webViewJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
