/*
 * Tracks an AppLovin rewarded ad from load to display. Construction picks an audio source by
 * AppLovin version and stores the VastAdLoader. It then loads the AppLovin rewarded config and
 * calls loadAd, which creates adSource through bindAdInfo. onAdLoaded pulls URLs out of the
 * adapter's JSON ad into trackingUrls and reports the ad with reason AD_VALIDATED_ON_DISPLAY. When
 * the view attaches, the ad's WebView is looked up directly, and the fullscreen activity is polled
 * for. Any WebView found goes to webViewAdManager and, once trackingUrls exists, to isViewBlocked.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Set;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class RewardedAdapter2 extends BaseAdAdapter {

    /**
     * Used both for the class-availability check in onAdViewAttached and as the value
     * getMediationId returns.
     */
    public final String activityClassName = "com.applovin.adview.AppLovinFullscreenActivity";
    public final VastAdLoader sourceConfig;
    public ApplovinAdapter config;

    /**
     * Null until onAdLoaded runs; release empties the set but keeps the reference.
     */
    public Set<String> trackingUrls;

    public RewardedAdapter2(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo adClientInfo,
            @NonNull VastAdLoader sourceParser,
            @NonNull Object adObject) {

        // If the AppLovin version passes isVersionSupported, the audio source is an
        // AudioTrackMediaSource; otherwise it is a MediaPlayerVolumeHandler.
        super(context,
                listener,
                adCallback,
                adClientInfo,
                adObject,
                AdFormat.REWARDED,
                AdUtils.INSTANCE.isVersionSupported(AdapterVersionManager.INSTANCE.getAppLovinVersion()) ? new AudioTrackMediaSource(AdObjectType.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK) : new MediaPlayerVolumeHandler(AdObjectType.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER),
                false);

        // Both sourceConfig and config must be set before loadAd runs, because bindAdInfo
        // reads sourceConfig and later steps read config.
        this.sourceConfig = sourceParser;
        initConfig();
        loadAd(adObject, adClientInfo, null, null);
    }

    @Override
    public void bindAdInfo(@NonNull Object adObject, @NonNull AdRequestInfo adInfo) {
        // Each call replaces adSource with a new adapter over the same VastAdLoader; every other
        // method here relies on adSource being set.
        adSource = new AppLovinRewardedAdapter(adObject, adInfo, null, sourceConfig);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        adSource.onAdLoaded(adObject);
        JSONObject vastXml = null;
        // The listener's ad is cast to JSONObject; when it is null, vastXml stays null and is
        // passed to extractUrlsFromJson as null.
        if (adSource.getAdapterListener().getAd() != null) vastXml = (JSONObject) adSource.getAdapterListener().getAd();

        trackingUrls = AdUtils2.extractUrlsFromJson(vastXml);
        // The reported object is the one held by adInfo, not the adObject argument.
        adContext.reportNotVerified(adInfo.getAdObject(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.APPLOVIN, adCallback);
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);

        // This first lookup searches the attached object itself, using the key chosen for the
        // mediation SDK and the rewarded format.
        WebView webView = AdObjectFinder.findAdObjectOrNull(
                AdObjectType.APPLOVIN_REWARDED_WEBVIEW,
                WebView.class,
                adObject,
                config.getWebViewConfig().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED));

        if (webView != null) {
            webViewAdManager.onWebViewFound(webView);

            // If onAdLoaded has not run, trackingUrls is null: the WebView is still registered,
            // but isViewBlocked is skipped.
            if (trackingUrls != null) {
                isViewBlocked(new WeakReference<>(webView), trackingUrls);
            }
        }

        // When the fullscreen activity class is not present at runtime, polling is skipped, since
        // the lambdas below refer to that class.
        if (!AdUtils2.isClassAvailable(activityClassName)) return;

        // Poll for the fullscreen activity, then look for its WebView if none was found yet
        AdLoadHelper.Companion.start(config.getPollingConfig().getInitialDelayMS(),
                config.getPollingConfig().getTimeoutMS(),
                config.getPollingConfig().getDelayMultiplayer(),
                Dispatchers.getMain(),
                Dispatchers.getDefault(),
                RewardedAdapter2.class.getSimpleName(),
                () -> AdObjectFinder.findAdObjectOrNull(
                        AdObjectType.APPLOVIN_REWARDED_ACTIVITY,
                        AppLovinFullscreenActivity.class,
                        AdObjectFinder.findAdObjectOrNull(
                                AdObjectType.APPLOVIN_REWARDED_SDK,
                                AppLovinSdk.class,
                                adObject,
                                config.getSdkConfig().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED)),
                        config.getActivityConfig().getMd()),
                (result) -> {
                    // A null result leaves the activity and WebView steps undone.
                    AppLovinFullscreenActivity activity = (AppLovinFullscreenActivity) result;
                    if (activity != null) {
                        // The activity goes to adSource and displayController before any WebView
                        // search, and this happens even when a WebView was already found.
                        adSource.attachActivity(activity);
                        displayController.onActivityChanged(activity);

                        if (webView == null) {
                            WebView activityWebView = AdObjectFinder.findAdObjectOrNull(
                                    AdObjectType.APPLOVIN_REWARDED_WEBVIEW_POLLING,
                                    WebView.class,
                                    activity,
                                    config.getWebViewPollingConfig().getMd());

                            // activityWebView can be null here, and it is passed on as it is.
                            webViewAdManager.onWebViewFound(activityWebView);

                            if (trackingUrls != null) {
                                isViewBlocked(new WeakReference<>(activityWebView), trackingUrls);
                            }

                        }

                    }
                    // The result callback is a Kotlin function type, so from Java it has to return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void release() {
        super.release();
        if (trackingUrls != null) {
            trackingUrls.clear();
        }
    }

    @Override
    public void refresh() {
        // Re-reads the config so that later lookups use whatever AdapterManager currently holds
        // for AppLovin rewarded.
        initConfig();
    }

    public final void initConfig() {
        config = (ApplovinAdapter) AdapterManager.getInstance()
                .getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }


    @Override
    @Nullable
    public String getMediationId() {
        // Returns the activity class name, not an ID taken from adInfo.
        return activityClassName;
    }
}
