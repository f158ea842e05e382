package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Banner handler that dispatches load and display events until the dispatcher reports it ready.
 */
public class ChartboostBannerHandler extends BaseAdAdapter {
    public ChartboostAdapter adapter;
    public final AtomicBoolean isReady = new AtomicBoolean(false);
    public final WeakReference<Object> adRef;

    public ChartboostBannerHandler(
            @NonNull AdEventReporter eventReporter,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adRequestInfo,
            @NonNull Object adObject) {
        super(eventReporter, listener, callback, adRequestInfo, adObject, AdFormat.BANNER, null, false);
        adRef = new WeakReference<>(adObject);
        // The adapter must be loaded before bindAd, because createAdapter passes it into the
        // wrapper.
        loadAdapter();
        bindAd(adObject, adRequestInfo, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public void createAdapter(Object adObject, @NonNull AdRequestInfo adRequestInfo) {
        adWrapper = new ChartboostBannerWrapper(adObject, adRequestInfo, adapter);
    }

    @Override
    public void onLoaded(Object adObject) {
        notifyAdEvent(adObject, "onAdLoaded");
    }

    @Override
    public void onDisplayed(Object adObject) {
        super.onDisplayed(adObject);
        // A null adObject falls back to the weakly held ad, which may itself be null once
        // collected.
        if (adObject == null) adObject = adRef.get();
        notifyAdEvent(adObject, "onAdDisplayed");
    }

    @Override
    public void reset() {
        // Reset only re-fetches the adapter. The ready flag keeps its value.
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
        // Once the dispatcher reports ready, later events are dropped.
        if (isReady.get()) return;
        AdEventDispatcher.dispatch(
                AdObjectType.CHARTBOOST_BANNER_WEBVIEW,
                adObject,
                adapter.getSettings().getActualMd(adWrapper.getAdSdk(), AdFormat.BANNER),
                containerState,
                ChartboostBannerHandler.class,
                event,
                ready -> setReady((Boolean) ready));
    }

    public final Unit setReady(Boolean ready) {
        isReady.set(ready);
        return Unit.INSTANCE;
    }
}
