package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AppLovin interstitial config, read from the "interstitial" section: the "raw"/"core" JSON blocks
 * of BaseJsonConfig plus the WebView ("wv"), AppLovinSdk ("sdk"), fullscreen activity ("adv"),
 * WebView-in-activity ("pwv") depths and the activity poller ("dpc"). Missing keys give defaults.
 */
public class AppLovinInterstitialConfig extends BaseJsonConfig {

    public AppLovinInterstitialConfig(@Nullable JSONObject adapters) {
        // Defaults to the "interstitial" section. ApplovinAdapter passes "rewarded" and reads the
        // same keys.
        this(adapters, "interstitial");
    }

    public AppLovinInterstitialConfig(@Nullable JSONObject adapters, @NonNull String key) {
        super(adapters, key);
    }

    /** The "raw" block; its jsonMD is the depth of the ad JSON in the ad's WebView. */
    @NonNull
    public RefJsonConfigAdNetworksDetails getDetails() {
        return getRawConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        // Each call parses again and returns a new instance, so a caller that needs one object
        // across uses should keep the result.
        return parse(json, "wv", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getSdkConfig() {
        return parse(json, "sdk", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getActivityConfig() {
        return parse(json, "adv", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getPollingWebViewConfig() {
        return parse(json, "pwv", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getActivityPollerConfig() {
        return parse(json, "dpc", RefDynamicPollerConfigAdNetworksDetails.class);
    }

    /** The object under key parsed into type, or a default instance when key is absent. */
    @NonNull
    public final <T> T parse(@Nullable JSONObject section, @NonNull String key, @NonNull Class<T> type) {
        // A null section gives the same default as a missing key.
        JSONObject obj = section == null ? null : section.optJSONObject(key);
        try {
            // The type needs an accessible no-argument constructor for the default. Otherwise the
            // reflective failure is rethrown unchecked as IllegalStateException.
            return obj == null ? type.getDeclaredConstructor().newInstance() : gson.fromJson(obj.toString(), type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
