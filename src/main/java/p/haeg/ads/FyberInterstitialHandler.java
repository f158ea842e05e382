/*
 * Intercepts Fyber interstitial events. The handler offers its own InterstitialListener through
 * createAdObject, and each event is first handed to the current ad adapter and then passed on to
 * the publisher's listener. The adapter is created when Fyber reports an ad available and released
 * when the ad is hidden, so show, click and close reach an adapter only between those two events.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialHandler extends AdWrapper2<FyberInterstitialAd> {
    /**
     * The publisher's listener given to the constructor. Every event method below passes its event
     * on to it after the handler's own work, when it is non-null.
     */
    public final InterstitialListener listener5;

    public final InterstitialListener fyberListener = new InterstitialListener() {
        @Override
        public void onShow(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
            if (adapter != null) {
                adapter.onAdViewAttached(adRef.get());
            }
            if (listener5 != null)
                listener5.onShow(adUnitId, impressionData);
        }

        @Override
        public void onShowFailure(@NonNull String adUnitId, @NonNull ImpressionData impressionData) {
            if (listener5 != null)
                listener5.onShowFailure(adUnitId, impressionData);
        }

        @Override
        public void onAvailable(@NonNull String adUnitId) {
            // A new adapter is built on each availability, replacing any earlier one, with the ad
            // unit id as its placement. It is then told the ad has loaded.
            AdRequestInfo adInfo = createAdInfo((FyberInterstitialAd) adRef.get(), adUnitId, null);
            adapter = new FyberInterstitialFactory().createWrapper(
                    context,
                    listener,
                    null,
                    adInfo,
                    adRef.get()
            );
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }
            if (listener5 != null)
                listener5.onAvailable(adUnitId);
        }

        @Override
        public void onClick(@NonNull String adUnitId) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (listener5 != null)
                listener5.onClick(adUnitId);
        }

        @Override
        public void onHide(@NonNull String adUnitId) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            // The adapter is released after it has seen the close and before the publisher's
            // listener hears of it.
            releaseAdapter();
            if (listener5 != null)
                listener5.onHide(adUnitId);
        }

        @Override
        public void onUnavailable(@NonNull String adUnitId) {
            if (listener5 != null)
                listener5.onUnavailable(adUnitId);
        }

        @Override
        public void onRequestStart(@NonNull String adUnitId) {
            if (listener5 != null)
                listener5.onRequestStart(adUnitId);
        }
    };

    public FyberInterstitialHandler(@NonNull AdEventReporter eventReporter,
                                    @Nullable AHListener AHListener,
                                    @NonNull FyberInterstitialAd ad,
                                    @NonNull InterstitialListener listener) {
        super(eventReporter, AHListener, ad, AdFormat.INTERSTITIAL);
        this.listener5 = listener;
        setupListeners();
    }

    /**
     * Left empty; the publisher's listener arrives instead as a constructor argument.
     */
    @Override
    public void saveOriginalListener() {
    }

    @Override
    @Nullable
    public Object createAdObject() {
        return fyberListener;
    }

    @Override
    public void attachListener() {
    }

    @NonNull
    public AdRequestInfo createAdInfo(FyberInterstitialAd ad, String zoneId, Object dataHolder) {
        // The ad unit id is the placement id the event names.
        return new AdRequestInfo(AdSdk.FYBER, ad, zoneId);
    }
}
