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
 * Interstitial wrapper that stops dispatching events once the ad reports it is closed.
 */
public class ChartboostInterstitialWrapper extends BaseVerifiedAd {

    public ChartboostAdProvider chartboostSettings;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public final AdContentParser vastParams;

    public ChartboostInterstitialWrapper(
            @NonNull AdContext adContext,
            @Nullable AHListener listener,
            @Nullable AdCallback adView,
            @NonNull AdRequestInfo adInfo,
            @NonNull AdContentParser vastParams,
            @NonNull Object adObject
    ) {
        super(adContext, listener, adView, adInfo, adObject, AdFormat.INTERSTITIAL, null);
        this.vastParams = vastParams;
        // Settings are loaded before bindAd, because showAd reads chartboostSettings.
        initSettings();
        bindAd(adObject, adInfo, null);
    }

    @Override
    public void createAdapter(Object adObject, AdRequestInfo adInfo) {
        adWrapper = new ChartboostAdWrapper(adObject, adInfo, AdContentType.INTERSTITIAL_VAST, vastParams);
    }

    @Override
    public void loadAd(@Nullable Object adView) {
        showAd(adView, "onAdLoaded");
    }

    @Override
    public void onResume(@Nullable Object owner) {
        super.onResume(owner);
        Activity activity = ReflectionUtils.getCurrentActivity();
        videoTracker.onActivity(activity);
        // On resume the current activity is searched, so the ad's WebView can be found once the
        // Chartboost activity is showing.
        showAd(activity, "onAdDisplayed");
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.chartboost.sdk.view.CBImpressionActivity";
    }

    public final void initSettings() {
        chartboostSettings = (ChartboostAdProvider) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void showAd(Object context, String handlerEvent) {
        // Once closed is set through the dispatcher callback, no further dispatch happens for this
        // ad.
        if (closed.get()) return;
        AdEventDispatcher.dispatch(
                AdViewType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                context,
                chartboostSettings.getAdConfig().getVastMD(),
                viewTracker,
                ChartboostInterstitialWrapper.class,
                handlerEvent,
                this::setClosed);
    }

    public final Unit setClosed(Boolean closed) {
        this.closed.set(closed);
        return Unit.INSTANCE;
    }
}
