/*
 * Wraps an AdColony banner request so MibeFen sees each fill. The app registers the listener that
 * createAdObject returns, and each callback reaches the current adapter, if there is one, before
 * the app's own listener. Each fill builds a new adapter for the AdColonyAdView and the wrapper's
 * container.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

/**
 * AdColony banner counterpart of AdColonyInterstitialAd2: the app registers the listener returned
 * by createAdObject() with its AdColony banner request. Each filled banner view gets a new adapter
 * before the app's listener hears of it.
 */
public class AdColonyBannerAd extends AdWrapper2<AdColonyBannerWrapper> {

    public final AdColonyAdViewListener appListener;

    /**
     * Field initializers run before the constructor body sets appListener. That is fine because
     * appListener is read only inside callbacks, which come after the app registers this listener.
     */
    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView adView) {
            releaseAdapter();
            AdColonyBannerWrapper wrapper = adRef.get();
            // createBannerForSdk may return null. Then onAdLoaded and the later click and close
            // calls skip the adapter, while the app still hears each event. A cleared adRef gives
            // a null container.
            adapter = AdSdkResolver.createBannerForSdk(context, listener, null, new AdRequestInfo(AdSdk.ADCOLONY, adView),
                    adView, wrapper != null ? wrapper.getContainer() : null, AdSdk.ADCOLONY);
            if (adapter != null) {
                adapter.onAdLoaded(adView);
            }
            appListener.onRequestFilled(adView);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            appListener.onRequestNotFilled(zone);
        }

        @Override
        public void onClicked(AdColonyAdView adView) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            appListener.onClicked(adView);
        }

        @Override
        public void onClosed(AdColonyAdView adView) {
            // The adapter hears the close and then onStop, both before the app does.
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            appListener.onClosed(adView);
        }
    };

    public AdColonyBannerAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdColonyAdViewListener appListener, @NonNull AdColonyBannerWrapper ad) {
        super(context, listener, ad, AdFormat.BANNER);
        this.appListener = appListener;
        setupListeners();
    }

    /**
     * Left empty because the app's listener comes in through the constructor.
     */
    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return adViewListener;
    }

    @Override
    public void attachListener() {
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(@NonNull AdColonyBannerWrapper ad, @Nullable String adUnitId, @Nullable Object extra) {
        return new AdRequestInfo(AdSdk.ADCOLONY, ad, adUnitId);
    }
}
