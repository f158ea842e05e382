package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.RewardedVideoAd;

import org.json.JSONObject;

/**
 * Rewarded adapter for Facebook RewardedVideoAd objects; audio is tracked through an
 * AudioTrackMediaSource.
 */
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
        // The provider is resolved before bindAd, so wrapAd and handleAdEvent can use adInterface.
        initAdProvider();
        bindAd(ad, requestInfo, null);
    }

    @Override
    public void createAdObject(Object bidInfoObject, AdRequestInfo adRequestInfo) {
        this.adWrapper = new FacebookRewardedWrapper(bidInfoObject, adRequestInfo);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.facebook.ads.RewardedVideoAd";
    }

    @Nullable
    @Override
    public Object wrapAd(@Nullable Object ad, @Nullable String activityClass) {
        // Checking by name first means a missing Facebook SDK yields null instead of a
        // class-loading error at the instanceof check.
        if (!ClassUtils.isClassAvailable("com.facebook.ads.RewardedVideoAd"))
            return null;
        if (ad instanceof RewardedVideoAd)
            return ad;
        // Otherwise a RewardedVideoAd is searched for inside the given object, using the config
        // value for this network SDK.
        return ObjectFinder.findAdObjectOrNull(
                AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT,
                RewardedVideoAd.class,
                ad,
                adInterface.getConfig().getActualMd(adWrapper.getNetworkSdk(), AdFormat.REWARDED)
        );
    }

    @Nullable
    @Override
    public Object handleAdEvent(@Nullable Object methodHandle) {
        reportListener.handle(
                methodHandle,
                adInterface.getEventData(),
                builder -> {
                    // The event is dropped when no callback is registered.
                    if(getEventCallback() != null)
                        getEventCallback().onEvent(builder.build());
                }
        );
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdInfo(@NonNull Object ad) {
        // Returns null when the mediation adapter holds no data. Any data that is not a JSONObject
        // throws ClassCastException.
        return adWrapper.getMediationAdapter().getData() != null
                ? (JSONObject) adWrapper.getMediationAdapter().getData() : null;
    }
    public final void initAdProvider() {
        this.adInterface = (RewardedDataConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
