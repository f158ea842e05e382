package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.engine.AdSdk;

import java.util.Map;

/**
 * An ad registered by a host mediation SDK: the host tells it which network served the ad and when
 * the ad is displayed.
 */
public interface DirectMediationAd extends AdAdapter2 {
    /**
     * sdkFromAd is the network that served the ad. The unit ids and creative ids come as
     * mediation/network pairs, and any of them may be null.
     */
    void verifyAd(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk sdkFromAd, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdCallback adCallback);

    /**
     * Same arguments as verifyAd, but the outcome goes to an AdQualityListener.
     */
    void onAdQuality(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk sdkFromAd, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdQualityListener listener);
}
