/*
 * Handles a Chartboost banner. On construction it fetches the shared Chartboost banner adapter and
 * then starts loading, which builds a ChartboostBannerWrapper through bindAdInfo. Load and
 * view-attach events both try to extract the banner's web view, and once the extraction reports
 * ready, later events are ignored.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ChartboostBannerHandler extends BaseAdAdapter {
    public ChartboostAdapter adapter;
    /**
     * Set by the extraction callback through setReady; while it is true, notifyAdEvent does
     * nothing.
     */
    public final AtomicBoolean isReady = new AtomicBoolean(false);
    /**
     * Used by onAdViewAttached when it is given a null ad; cleared on destroy.
     */
    public final WeakReference<Object> adRef;

    public ChartboostBannerHandler(
            @NonNull AdEventReporter eventReporter,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adRequestInfo,
            @NonNull Object adObject) {
        super(eventReporter, listener, callback, adRequestInfo, adObject, AdFormat.BANNER, null, false);
        adRef = new WeakReference<>(adObject);
        // The adapter must be loaded before loadAd, because bindAdInfo passes it into the
        // wrapper.
        loadAdapter();
        loadAd(adObject, adRequestInfo, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adObject, @NonNull AdRequestInfo adRequestInfo) {
        adSource = new ChartboostBannerWrapper(adObject, adRequestInfo, adapter);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        notifyAdEvent(adObject, "onAdLoaded");
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        // A null argument falls back to the banner held at construction, which may itself have
        // been collected.
        if (adObject == null) adObject = adRef.get();
        notifyAdEvent(adObject, "onAdDisplayed");
    }

    @Override
    public void refresh() {
        // Refresh only re-fetches the adapter; it does not reload the ad.
        loadAdapter();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adRef != null) {
            adRef.clear();
        }
    }

    public final void loadAdapter() {
        this.adapter = (ChartboostAdapter) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }

    public final void notifyAdEvent(Object adObject, String event) {
        // Once ready, repeated load or display events skip the extraction. The metadata argument
        // comes from the adapter settings for the wrapper's SDK, so both adapter and adSource must
        // be set before this runs.
        if (isReady.get()) return;
        AdEventDispatcher.extractWebView(
                AdObjectType.CHARTBOOST_BANNER_WEBVIEW,
                adObject,
                adapter.getSettings().getActualMd(adSource.getAdSdk(), AdFormat.BANNER),
                webViewAdManager,
                ChartboostBannerHandler.class,
                event,
                ready -> setReady(ready));
    }

    /**
     * Returns Unit so it fits the Kotlin function type the extraction callback expects.
     */
    public final Unit setReady(Boolean ready) {
        isReady.set(ready);
        return Unit.INSTANCE;
    }
}
