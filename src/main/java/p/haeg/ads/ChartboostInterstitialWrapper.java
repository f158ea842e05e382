/*
 * Tracks a Chartboost VAST interstitial. At load it checks the VAST markup from vastParams and
 * tries to extract the ad's WebView. It tries again from the current activity when the ad view is
 * attached. Each attempt goes through AdEventDispatcher.extractWebView, which reports back through
 * setClosed. Once closed is true, later showAd calls return immediately.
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

public class ChartboostInterstitialWrapper extends BaseVerifiedAd {

    public ChartboostAdProvider chartboostSettings;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public final AdContentParser vastParams;

    public ChartboostInterstitialWrapper(
            @NonNull AdEventReporter adContext,
            @Nullable AHListener listener,
            @Nullable AdCallback adView,
            @NonNull AdRequestInfo adInfo,
            @NonNull AdContentParser vastParams,
            @NonNull Object adObject
    ) {
        super(adContext, listener, adView, adInfo, adObject, AdFormat.INTERSTITIAL, null);
        // Assigned before initialize, because initialize leads to attachAdObject, which passes
        // vastParams on.
        this.vastParams = vastParams;
        // Settings are loaded before initialize, because showAd reads chartboostSettings.
        initSettings();
        initialize(adObject, adInfo, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adInfo) {
        // Replaces adInfo with a ChartboostAdWrapper built for the VAST interstitial, carrying the
        // parsed VAST parameters.
        this.adInfo = new ChartboostAdWrapper(adObject, adInfo, AdListener2.INTERSTITIAL_VAST, vastParams);
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        // The VAST markup is known from the factory's parse, so it is checked at load.
        loadAdContent(adView, vastParams.getAdm());
        showAd(adView, "onAdLoaded");
    }

    @Override
    public void onAdViewAttached(@Nullable Object owner) {
        super.onAdViewAttached(owner);
        Activity activity = ReflectionUtils.getCurrentActivity();
        // The tracker learns of the current activity before showAd searches it for the WebView.
        videoTracker.onActivityChanged(activity);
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
        if (closed.get()) return;
        AdEventDispatcher.extractWebView(
                AdObjectType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                context,
                chartboostSettings.getWvConfig().getVastMD(),
                viewTracker,
                ChartboostInterstitialWrapper.class,
                handlerEvent,
                this::setClosed);
    }

    /**
     * Returns Unit.INSTANCE so the method reference fits where a Kotlin function returning Unit is
     * expected. The flag takes whatever extractWebView reports, so false lets showAd run again.
     */
    public final Unit setClosed(Boolean closed) {
        this.closed.set(closed);
        return Unit.INSTANCE;
    }
}
