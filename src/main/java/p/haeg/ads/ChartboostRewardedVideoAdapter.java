/*
 * Verifies a Chartboost rewarded VAST ad. On load it checks the VAST markup parsed beforehand and
 * searches the loaded view for the ad's WebView; on display it searches the current activity
 * instead. Both searches use the VAST depth from the WebView settings of the Chartboost rewarded
 * config. The found flag, set by the extraction callback, stops further searches once a WebView
 * has been found.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Rewarded adapter for a Chartboost VAST ad (the rewarded twin of ChartboostInterstitialWrapper):
 * it stops searching for the ad's WebView once one is found.
 */
public class ChartboostRewardedVideoAdapter extends BaseVerifiedAd {

    public RewardedConfigWrapper chartboostSettings;
    /**
     * Written only by setFound. Once it is true, searchWebView returns before starting a search.
     */
    public final AtomicBoolean found = new AtomicBoolean(false);

    public final AdContentParser vastParams;

    public ChartboostRewardedVideoAdapter(
            @NonNull AdEventReporter adContext,
            @Nullable AHListener listener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo adInfo,
            @NonNull AdContentParser vastParams,
            @NonNull Object adObject
    ) {
        super(adContext, listener, adCallback, adInfo, adObject, AdFormat.REWARDED, null);
        this.vastParams = vastParams;
        // Settings are loaded before initialize, because searchWebView reads chartboostSettings.
        initSettings();
        initialize(adObject, adInfo, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adInfo) {
        // Replaces the given request info rather than keeping it. The wrapper is built from the ad
        // object, the original info, REWARDED_AD_VAST and vastParams, so vastParams must already
        // be assigned.
        this.adInfo = new RewardedAdWrapper2(adObject, adInfo, AdListener2.REWARDED_AD_VAST, vastParams);
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        // The VAST markup is known from the factory's parse, so it is checked at load.
        loadAdContent(adView, vastParams.getAdm());
        // The loaded view is searched under the "onAdLoaded" tag. If nothing is found, the display
        // step searches again from the activity.
        searchWebView(adView, "onAdLoaded");
    }

    @Override
    public void onAdViewAttached(@Nullable Object owner) {
        super.onAdViewAttached(owner);
        // The display search starts from the current activity, not from owner. The video tracker
        // is told about that activity before the search.
        Activity activity = ReflectionUtils.getCurrentActivity();
        videoTracker.onActivityChanged(activity);
        searchWebView(activity, "onAdDisplayed");
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.chartboost.sdk.view.CBImpressionActivity";
    }

    public final void initSettings() {
        // The cast requires the adapter manager's entry for Chartboost rewarded to be a
        // RewardedConfigWrapper; any other type throws ClassCastException.
        chartboostSettings = (RewardedConfigWrapper) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void searchWebView(Object context, String handlerEvent) {
        if (found.get()) return;
        // Passes setFound as the result callback, so the outcome of the extraction decides whether
        // later events search again.
        AdEventDispatcher.extractWebView(
                AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                context,
                chartboostSettings.getWvConfig().getVastMD(),
                viewTracker,
                ChartboostRewardedVideoAdapter.class,
                handlerEvent,
                this::setFound);
    }

    /**
     * Returns Unit so that it fits the callback as this::setFound. A false result clears the flag
     * again, which lets a later event retry.
     */
    public final Unit setFound(Boolean found) {
        this.found.set(found);
        return Unit.INSTANCE;
    }
}
