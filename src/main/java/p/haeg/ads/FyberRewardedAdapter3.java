package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

/**
 * Rewarded adapter for Fyber. It tracks the VAST WebView and the ad's audio track through
 * AudioTrackMediaSource.
 */
public class FyberRewardedAdapter3 extends BaseVerifiedAd {
    public final FyberAdSpotManager spotManager;
    public RewardedConfig3 config;
    public final String activityClassName = "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity";

    public FyberRewardedAdapter3(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahLister2, @Nullable AdCallback adCallback, @NonNull AdRequestInfo requestInfo, @NonNull FyberAdSpotManager spotManager, @NonNull Object adObject) {
        super(adEventReporter, ahLister2, adCallback, requestInfo, adObject, AdFormat.REWARDED, new AudioTrackMediaSource(AdViewType.FYBER_REWARDED_VAST_AUDIO_TRACK));
        this.spotManager = spotManager;
        initConfig();
        // initConfig must run before bindAd, because onStart and onResume read config.
        bindAd(adObject, requestInfo, new FyberRewardedDataProvider());
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo requestInfo) {
        this.adInfo = new FyberRewardedAdapter(adObject, requestInfo, spotManager);
    }

    @Override
    public void onStart(@Nullable Object adObject) {
        super.onStart(adObject);
        // A null result from the async search is ignored, so a previously set WebView is kept.
        ViewFactory.findAdObjectAsync(AdViewType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, adObject, config.getVastConfig().getVastMD(), view -> {
            if (view != null) {
                webViewTracker.setWebView(view);
            }
        });
    }


    /**
     * super.onResume is not called here.
     */
    @Override
    public void onResume(@Nullable Object adObject) {
        // The media source is reset before the new data is extracted, so stale audio data is not
        // kept across resumes.
        if (getMediaSource() != null) {
            getMediaSource().reset();
        }

        // The class-availability check prevents a NoClassDefFoundError when the Fyber SDK is not
        // present.
        if (AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                adInfo.onStart(currentActivity);
            }
        }
        // The extracted value replaces the media source data. Nothing happens when there is no
        // media source.
        Logger2.extract(adObject, config.getMediaConfig(), result -> {
            if (getMediaSource() != null) {
                getMediaSource().setData(result.getValue());
            }
        });



    }


    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity";
    }

    public final void initConfig() {
        config = (RewardedConfig3) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }

}
