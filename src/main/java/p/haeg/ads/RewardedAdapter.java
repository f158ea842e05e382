package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;

import org.json.JSONObject;

/**
 * AppLovin rewarded ad that picks an audio handler by AppLovin version and reports display events.
 */
public class RewardedAdapter extends BaseAd {

    public ApplovinAdapter rewardedAdapter;
    public final String activityName = "com.applovin.adview.AppLovinFullscreenActivity";
    public final VastAdLoader nativeFactory;


    public RewardedAdapter(@NonNull AdContext context, @Nullable AHListener listener, @Nullable AdCallback callback,
                           @NonNull AdRequestInfo adRef, @NonNull VastAdLoader nativeFactory, @NonNull Object adObject) {
        // Supported AppLovin versions use the audio-track handler; others use the media-player
        // handler.
        super(context, listener, callback, adRef, adObject, AdFormat.REWARDED, AdUtils.INSTANCE.isVersionSupported(AdapterVersionManager.INSTANCE.getAppLovinVersion()) ? new AudioTrackMediaSource(AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK) : new MediaPlayerVolumeHandler(AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
        this.nativeFactory = nativeFactory;
        // Must run before setup, since dispatchEvent and onAdShown read rewardedAdapter.
        initAdapter();
        setup(adObject, adRef, null);
    }

    @Override
    public void createAdapter(Object adObject, AdRequestInfo adRef) {
        this.adapter = new AppLovinRewardedAdapter(adObject, adRef, AdFormatConfig.REWARDED_AD_JSON, nativeFactory);
    }

    @Nullable
    @Override
    public String getActivityName() {
        return this.activityName;
    }

    @Nullable
    @Override
    public Object onAdLoaded(@Nullable Object adObject, @Nullable String id) {
        dispatchEvent(adObject, "onAdLoadedExcludeData");
        return adObject;
    }

    @Override
    public void onAdShown(@Nullable Object activity) {
        if (getAdListener() != null) {
            getAdListener().onAdDisplayed();
        }

        // The fullscreen activity is looked up only when the AppLovin class exists, so the
        // instanceof check cannot fail at load.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity fullscreenActivity = ReflectionUtils.getCurrentActivity();
            if (fullscreenActivity instanceof AppLovinFullscreenActivity) {
                adapter.attachActivity(fullscreenActivity);
            }
            ActivityTracker.onActivityShown(fullscreenActivity);
            // The event is dispatched both for the fullscreen activity here and for the passed
            // object below.
            dispatchEvent(fullscreenActivity, "onAdDisplayed");
        }

        AdDataCollector.collect(activity,
                rewardedAdapter.getCollectionConfig(),
                result -> {
                    if (getAdListener() != null) {
                        getAdListener().onDataCollected(result.getData());
                    }
                }
        );
        dispatchEvent(activity, "onAdDisplayed");
    }

    @Nullable
    @Override
    public Object getCustomObject(@Nullable Object adObject) {
        return null;
    }

    @Nullable
    @Override
    public JSONObject getJsonPayload(@NonNull Object ad) {
        Object payload = adapter.getSession().getAd();
        // Throws ClassCastException if the session's ad is not a JSONObject.
        return payload != null ? (JSONObject) payload : null;
    }

    public final void initAdapter() {
        rewardedAdapter = (ApplovinAdapter) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public final void dispatchEvent(Object adObject, String eventName) {
        AdEventDispatcher.dispatch(AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW, adObject, rewardedAdapter.getJsonConfig().getJsonMD(), adFormatInfo, RewardedAdapter.class, eventName);
    }

}
