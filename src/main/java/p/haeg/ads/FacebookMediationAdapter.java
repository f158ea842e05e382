package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Session of a Facebook rewarded video: finds the ad's JSON inside the ad object (the rewarded
 * twin of FacebookNativeAdData, with the "data" search of RewardedDataConfig).
 */
public class FacebookMediationAdapter implements AdObjectHolder2<Object> {

    public final AdSdk adSdk;
    public JSONObject adJson;
    public RewardedDataConfig rewardedConfig;

    public FacebookMediationAdapter(AdSdk adSdk) {
        this.adSdk = adSdk;
        // The config is fetched at construction, so rewardedConfig is set before bindAd.
        reset();
    }

    /** The creative id ("ct") of the found JSON, or null before it is found. */
    @Nullable
    public String getBidToken() {
        // optString with a null fallback: null when "ct" is absent.
        return adJson != null ? adJson.optString("ct", null) : null;
    }

    @Nullable
    public String getCreativeId() {
        return getBidToken();
    }

    public void bindAd(@NonNull WeakReference<Object> adRef) {
        // A collected ad leaves the previous adJson in place.
        if (adRef.get() == null) {
            return;
        }
        // The search depth is the data config's depth for this SDK in the rewarded format.
        adJson = ReflectionJsonFinder.findJsonObject(AdObjectType.FACEBOOK_REWARDED_JSON, adRef.get(), rewardedConfig.getDataConfig().getMe(),
                rewardedConfig.getDataConfig().getKeys(), rewardedConfig.getDataConfig().getActualMd(adSdk, AdFormat.REWARDED));
    }

    /** Looks the config up again, so later changes to the adapter manager take effect. */
    public final void reset() {
        // The cast throws ClassCastException if the adapter registered for Facebook rewarded is of
        // another type.
        rewardedConfig = (RewardedDataConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    public void dispose() {
        // After this, getCreativeId gives null and getCreativeType gives UNKNOWN until bindAd
        // finds JSON again.
        adJson = null;
    }

    /** VIDEO when the found JSON names a video_url, else UNKNOWN. */
    @NonNull
    public CreativeType getCreativeType() {
        // An empty video_url counts as absent.
        if (adJson == null || adJson.optString("video_url", "").isEmpty()) return CreativeType.UNKNOWN;
        return CreativeType.VIDEO;
    }

    @Nullable
    @Override
    public Object getAd() {
        return adJson;
    }
}
