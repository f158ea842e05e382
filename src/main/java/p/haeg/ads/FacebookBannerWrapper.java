/*
 * Wraps a Facebook Audience Network AdView banner. facebookListener, handed out by createAdObject,
 * receives the ad's events and passes each one on to the externally supplied listener. When the
 * wrapped view reports a load, the listener replaces any previous adapter with a new banner
 * adapter built for that view, then forwards the event. The constructor stores externalListener
 * before calling setupListeners.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerWrapper extends AdWrapper2<AdView> {

    public final AdListener externalListener;
    public final AdListener facebookListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only loads of the wrapped view are handled. A load for any other ad, or one after
            // the weak reference has been cleared, is neither adapted nor forwarded.
            if (ad != null && ad.equals(adRef.get())) {
                // Any earlier adapter is released before the new one is assigned, so each load
                // starts from a fresh adapter.
                releaseAdapter();
                adapter = AdSdkResolver.createBanner(AdSdk.FACEBOOK, true, AdSdk.FACEBOOK.getLowerCaseName(), context, listener, createAdInfo(adRef.get(), null, null), adRef.get(), null);
                adapter.onAdLoaded(adRef.get());
                if (externalListener != null) {
                    externalListener.onAdLoaded(ad);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }
    };

    @Override
    public void saveOriginalListener() {
    }

    @Override
    @Nullable
    public Object createAdObject() {
        return facebookListener;
    }

    @Override
    public void attachListener() {
    }

    @NonNull
    public AdRequestInfo createAdInfo(AdView ad, String value, Object valueTwo) {
        // The placement id is read from the view, and value and valueTwo are ignored.
        return new AdRequestInfo(AdSdk.FACEBOOK, ad, ad.getPlacementId());
    }

    public FacebookBannerWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdListener externalListener, @NonNull AdView ad) {
        super(context, listener, ad, AdFormat.BANNER);
        this.externalListener = externalListener;
        setupListeners();
    }
}
