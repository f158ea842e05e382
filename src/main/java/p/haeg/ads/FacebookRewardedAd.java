/*
 * Hooks a Facebook rewarded video ad into tracking. The Facebook rewarded config is looked up
 * first, then initialize runs with an audio-track media source. resolveAdObject yields the
 * RewardedVideoAd: either the ad itself or one found inside it using the config's adview setting.
 * It returns null when that class is not on the classpath. getAdContent only asks resourceHolder
 * to mute the player described by the config.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.RewardedVideoAd;

import org.json.JSONObject;

public class FacebookRewardedAd extends BaseAd {

    public RewardedDataConfig adInterface;
    public final String adClassName;

    public FacebookRewardedAd(
            @NonNull final AdEventReporter context,
            @Nullable final AHListener mibeFenListener,
            @Nullable final AdCallback callback,
            @NonNull final AdRequestInfo requestInfo,
            @NonNull final Object ad
    ) {
        super(context, mibeFenListener, callback, requestInfo, ad, AdFormat.REWARDED, new AudioTrackMediaSource(AdObjectType.FACEBOOK_REWARDED_AUDIO_TRACK));
        this.adClassName = "com.facebook.ads.RewardedVideoAd";
        // The provider is resolved before initialize, so resolveAdObject and getAdContent can use adInterface.
        initAdProvider();
        initialize(ad, requestInfo, null);
    }

    @Override
    public void attachAdObject(Object bidInfoObject, AdRequestInfo adRequestInfo) {
        this.adInfo = new FacebookRewardedWrapper(bidInfoObject, adRequestInfo);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.facebook.ads.RewardedVideoAd";
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object ad, @Nullable String activityClass) {
        // Checked first, so the instanceof test below never runs when the Facebook class is
        // missing.
        if (!AdUtils2.isClassAvailable("com.facebook.ads.RewardedVideoAd"))
            return null;
        if (ad instanceof RewardedVideoAd)
            return ad;
        // Otherwise looks inside ad for a RewardedVideoAd, with the setting chosen for adInfo's
        // mediation SDK.
        return AdObjectFinder.findAdObjectOrNull(
                AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                ad,
                adInterface.getAdviewConfig().getActualMd(adInfo.getMediationSdk(), AdFormat.REWARDED)
        );
    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object methodHandle) {
        // The player callback is empty, and the method returns null either way.
        resourceHolder.muteSource(
                methodHandle,
                adInterface.getPlayerConfig(),
                playerInfo -> {
                }
        );
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object ad) {
        // The listener's stored ad is cast, so it must be a JSONObject whenever it is non-null.
        return adInfo.getAdapterListener().getAd() != null
                ? (JSONObject) adInfo.getAdapterListener().getAd() : null;
    }
    public final void initAdProvider() {
        this.adInterface = (RewardedDataConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
