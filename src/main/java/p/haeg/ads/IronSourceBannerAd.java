/*
 * Wraps an ironSource banner layout so that its events pass through this wrapper and each banner
 * impression gets an adapter for the network that served it. saveOriginalListener keeps the
 * layout's listener in externalBannerListener, and attachListener installs bannerListener, which
 * forwards each event to the kept listener. setupListeners also registers a global impression data
 * listener. On each matching impression it releases the old adapter and has AdSdkResolver build a
 * new one, which is told the ad has loaded. release undoes the listener swap and the registration.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;

public class IronSourceBannerAd extends AdWrapper2<IronSourceBannerLayout> {


    /**
     * The listener the layout had before the swap. Events are forwarded to it when it is not null,
     * and release puts it back on the layout.
     */
    public BannerListener externalBannerListener = null;

    /**
     * Starts as an empty ImpressionData and is replaced by each impression that passes the filter.
     */
    public ImpressionData impressionData;
    public final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdLoaded();
            }
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdLoadFailed(ironSourceError);
            }
        }

        @Override
        public void onBannerAdClicked() {
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdClicked();
            }
        }

        @Override
        public void onBannerAdScreenPresented() {
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdScreenPresented();
            }
        }

        @Override
        public void onBannerAdScreenDismissed() {
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdScreenDismissed();
            }
        }

        @Override
        public void onBannerAdLeftApplication() {
            // Leaving the app stops the current adapter before the outer listener hears of it.
            if (adapter != null) {
                adapter.onStop();
            }
            if (externalBannerListener != null) {
                externalBannerListener.onBannerAdLeftApplication();
            }
        }
    };


    public final ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // Each impression replaces the adapter. The old one is released, and a new one is
            // built for the network named in the impression data, or for ironSource when none is
            // named. Impressions of other ad units or other banner placements are ignored.
            IronSourceBannerLayout layout = adRef.get();
            // Example: with layout placement "Home", an impression for placement "Game" is
            // ignored, while a layout with no placement name accepts any banner impression. The ad
            // unit is compared ignoring case, the placement exactly.
            if (layout == null || impressionData == null
                    || !IronSource.AD_UNIT.BANNER.toString().equalsIgnoreCase(impressionData.getAdUnit())
                    || (layout.getPlacementName() != null
                    && !layout.getPlacementName().equals(impressionData.getPlacement()))) {
                return;
            }
            IronSourceBannerAd.this.impressionData = impressionData;
            releaseAdapter();
            String sdkName;
            String adNetworkName = IronSourceBannerAd.this.impressionData.getAdNetwork();
            if (adNetworkName != null) {
                sdkName = adNetworkName;
            } else {
                sdkName = AdSdk.IRONSOURCE.getName();
            }
            adapter = AdSdkResolver.createBanner(
                    AdSdk.IRONSOURCE,
                    false,
                    sdkName,
                    context,
                    listener,
                    createAdInfo(adRef.get(), null, null),
                    adRef.get(),
                    null
            );
            // createBanner may return null. In that case no adapter hears of the load, and the
            // previous one stays released.
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }
        }
    };


    public IronSourceBannerAd(@NonNull AdEventReporter context, @Nullable AHListener adListener, @NonNull IronSourceBannerLayout adRef) {
        super(context, adListener, adRef, AdFormat.BANNER);
        // Field initializers have already run at this point, so impressionDataListener exists when
        // setupListeners registers it.
        setupListeners();
        this.impressionData = new ImpressionData(new JSONObject());
    }

    @Override
    public void release() {
        // The original listener goes back on the layout before the field is nulled at the end;
        // nulling it first would leave the layout with a null listener.
        if (adRef != null && adRef.get() != null) {
            adRef.get().removeBannerListener();
            adRef.get().setBannerListener(externalBannerListener);
        }
        // The impression listener is registered statically on IronSource, so it must be removed
        // here or it would keep receiving impressions.
        IronSource.removeImpressionDataListener(impressionDataListener);
        super.release();
        externalBannerListener = null;
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        IronSource.addImpressionDataListener(impressionDataListener);
    }

    @Override
    public void saveOriginalListener() {
        externalBannerListener = adRef.get().getBannerListener();
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return bannerListener;
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setBannerListener(bannerListener);
        }
    }

    @NonNull
    public AdRequestInfo createAdInfo(IronSourceBannerLayout adView, String adUnitId, Object adLoader) {
        // Only the layout is used; it supplies the placement name for the request info.
        return new AdRequestInfo(AdSdk.IRONSOURCE, adView, adView.getPlacementName());
    }
}
