/*
 * Reports load and display events for an interstitial ad held by the base adapter. The constructor
 * looks up the ChartboostAdProvider from AdapterManager before starting the load, and bindAdInfo
 * wraps the ad in a ChartboostAdWrapper kept as adSource. Load and display callbacks both go
 * through reportEvent, which hands the ad object to AdEventDispatcher.extractWebView with a
 * callback that sets impressionRecorded. While that flag is true, reportEvent returns at once.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ChartboostStaticAdapter extends BaseAdAdapter {

    /**
     * Written only through setImpressionRecorded, the callback given to extractWebView, and read
     * at the start of reportEvent.
     */
    public final AtomicBoolean impressionRecorded = new AtomicBoolean(false);
    public ChartboostAdProvider sdkAdapter;
    public final AdContentParser adConfig;

    public ChartboostStaticAdapter(@NonNull AdEventReporter adEventProcessor,
                                   @Nullable AHListener ahListener,
                                   @Nullable AdCallback adCallback,
                                   @NonNull AdContentParser adConfig,
                                   @NonNull AdRequestInfo request,
                                   @NonNull Object ad) {
        super(adEventProcessor, ahListener, adCallback, request, ad, AdFormat.INTERSTITIAL, null, false);
        this.adConfig = adConfig;
        // sdkAdapter is set before loadAd starts, because reportEvent reads it without a null
        // check.
        fetchSdkAdapter();
        loadAd(null, request, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return "com.chartboost.sdk.view.CBImpressionActivity";
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adRequestInfo) {
        // reportEvent reads adSource for its mediation SDK, so binding has to happen before a load
        // or display event is reported.
        adSource = new ChartboostAdWrapper(adObject, adRequestInfo, null, adConfig);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        reportEvent(adObject, "onAdLoaded");
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        reportEvent(adObject, "onAdDisplayed");
    }


    @Override
    public void refresh() {
        fetchSdkAdapter();
    }

    public final void fetchSdkAdapter() {
        sdkAdapter = (ChartboostAdProvider) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void reportEvent(Object adObject, String method) {
        if (impressionRecorded.get()) {
            return;
        }

        AdObjectType newEventType = AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW;
        // Taken from the provider's webview config for the mediation SDK that adSource reports,
        // with the interstitial format.
        int mediationDepth = sdkAdapter.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.INTERSTITIAL);
        AdEventDispatcher.extractWebView(
                newEventType,
                adObject,
                mediationDepth,
                webViewAdManager,
                ChartboostStaticAdapter.class,
                method,
                this::setImpressionRecorded
        );
    }

    /**
     * Returns Unit so that the method reference fits the Kotlin-style function that extractWebView
     * takes.
     */
    public final Unit setImpressionRecorded(Boolean value) {
        impressionRecorded.set(value);
        return Unit.INSTANCE;
    }
}
