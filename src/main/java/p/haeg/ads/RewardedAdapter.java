/*
 * Tracks a rewarded ad from the AppLovin library. It picks an audio-track or media-player volume
 * source based on whether the installed AppLovin version is supported, fetches the shared rewarded
 * config adapter, and binds an AppLovinRewardedAdapter as the ad info. Load and display events
 * start a WebView extraction through AdEventDispatcher, using the depth from the config adapter's
 * JSON config and tagging each run with the event name. getAdJson reads the JSON payload held by
 * the ad info's listener.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;

import kotlin.Unit;

import org.json.JSONObject;

public class RewardedAdapter extends BaseAd {

    public ApplovinAdapter rewardedAdapter;
    public final String activityName = "com.applovin.adview.AppLovinFullscreenActivity";
    public final VastAdLoader nativeFactory;


    public RewardedAdapter(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback,
                           @NonNull AdRequestInfo adRef, @NonNull VastAdLoader nativeFactory, @NonNull Object adObject) {
        // A supported AppLovin version gets AudioTrackMediaSource, any other gets
        // MediaPlayerVolumeHandler; the choice is fixed at construction.
        super(context, listener, callback, adRef, adObject, AdFormat.REWARDED, AdUtils.INSTANCE.isVersionSupported(AdapterVersionManager.INSTANCE.getAppLovinVersion()) ? new AudioTrackMediaSource(AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK) : new MediaPlayerVolumeHandler(AdObjectType.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
        this.nativeFactory = nativeFactory;
        // Must run before initialize, since dispatchEvent and onAdShown read rewardedAdapter.
        initAdapter();
        initialize(adObject, adRef, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adRef) {
        this.adInfo = new AppLovinRewardedAdapter(adObject, adRef, AdListener2.REWARDED_AD_JSON, nativeFactory);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return this.activityName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object adObject, @Nullable String id) {
        // Extraction runs under "onAdLoadedExcludeData", and the object is passed through
        // unchanged.
        dispatchEvent(adObject, "onAdLoadedExcludeData");
        return adObject;
    }

    @Override
    public void onAdDisplayed(@Nullable Object activity) {
        // The block controller, when there is one, is told before any extraction.
        if (getBlockController() != null) {
            getBlockController().onShown();
        }

        // With the fullscreen activity class present, extraction runs on the current activity and
        // then on the given one, so two lookups happen; without it only the given activity is
        // searched.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity fullscreenActivity = ReflectionUtils.getCurrentActivity();
            if (fullscreenActivity instanceof AppLovinFullscreenActivity) {
                adInfo.attachActivity(fullscreenActivity);
            }
            videoTracker.onActivityChanged(fullscreenActivity);
            dispatchEvent(fullscreenActivity, "onAdDisplayed");
        }

        dispatchEvent(activity, "onAdDisplayed");
    }

    @Nullable
    public Object getCustomObject(@Nullable Object adObject) {
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object ad) {
        Object payload = adInfo.getAdapterListener().getAd();
        // A non-null payload is cast to JSONObject, so the listener must hold one.
        return payload != null ? (JSONObject) payload : null;
    }

    public final void initAdapter() {
        // The cast requires AdapterManager to return an ApplovinAdapter for this SDK and format.
        rewardedAdapter = (ApplovinAdapter) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public final void dispatchEvent(Object adObject, String eventName) {
        // The callback ignores the found view and just returns Unit; the search depth comes from
        // the config's JSON md value.
        AdEventDispatcher.extractWebView(AdObjectType.APPLOVIN_REWARDED_JSON_WEBVIEW, adObject, rewardedAdapter.getJsonConfig().getJsonMD(), viewTracker, RewardedAdapter.class, eventName, found -> Unit.INSTANCE);
    }

}
