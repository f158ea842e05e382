/*
 * Rewarded-ad adapter with an audio-track media source that reads its config from AdapterManager
 * and hooks into the ad's full-screen activity and web view. After loading, it searches the ad
 * object asynchronously for a WebView and hands any match to viewTracker. When the ad view
 * attaches, it first releases the media source, binds the current activity to adInfo if it is the
 * SDK's full-screen activity, and then asks the media source to mute the ad using the player
 * config. Config is loaded before initialize, which also receives a VastContentEnricher.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

public class FyberRewardedAdapter3 extends BaseVerifiedAd {
    public final FyberAdSpotManager spotManager;
    public RewardedConfig3 config;
    public final String activityClassName = "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity";

    public FyberRewardedAdapter3(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahLister2, @Nullable AdCallback adCallback, @NonNull AdRequestInfo requestInfo, @NonNull FyberAdSpotManager spotManager, @NonNull Object adObject) {
        super(adEventReporter, ahLister2, adCallback, requestInfo, adObject, AdFormat.REWARDED, new AudioTrackMediaSource(AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK));
        this.spotManager = spotManager;
        initConfig();
        initialize(adObject, requestInfo, new VastContentEnricher());
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo requestInfo) {
        this.adInfo = new FyberRewardedAdapter(adObject, requestInfo, spotManager);
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        // The callback may receive null when no WebView is found, and that case is ignored.
        AdObjectFinder.findAdObjectAsync(AdObjectType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, adObject, config.getWvConfig().getMd(), view -> {
            if (view != null) {
                viewTracker.onWebViewFound(view);
            }
        });
    }


    @Override
    public void onAdViewAttached(@Nullable Object adObject) {
        // Releases what the media source holds from an earlier attachment before muting again.
        if (resourceHolder != null) {
            resourceHolder.release();
        }

        // Checks that the class can be loaded before the instanceof below refers to it, so a
        // missing SDK class is skipped rather than failing here.
        if (AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                adInfo.attachActivity(currentActivity);
            }
        }
        // The media source mutes what it finds in the ad. Nothing happens when there is no
        // media source.
        if (resourceHolder != null) {
            // The player callback is empty, so the outcome of muting is ignored.
            resourceHolder.muteSource(adObject, config.getPlayerConfig(), playerInfo -> {
            });
        }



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
