/*
 * Stands between a Facebook InterstitialAd and the app's own listener. adListener receives the SDK
 * callbacks, passes load, display, dismiss and click events to an internal
 * FacebookInterstitialAdapter, and forwards every callback to externalListener when one was given.
 * The adapter is rebuilt on each load of the wrapped ad, after the previous one is released.
 * Display, dismiss and click events reach an adapter only once such a load has happened.
 * getAdObject and createAdObject both return adListener rather than the InterstitialAd.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

public class FacebookInterstitialWrapper extends AdWrapper2<InterstitialAd> {

    public final AHListener ahListener;
    public final InterstitialAdExtendedListener externalListener;
    public final AdEventReporter eventReporter;

    public FacebookInterstitialWrapper(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable InterstitialAdExtendedListener externalListener,
            @NonNull InterstitialAd ad) {
        super(context, listener, ad, AdFormat.INTERSTITIAL);
        this.eventReporter = context;
        this.ahListener = listener;
        this.externalListener = externalListener;
    }

    @Override
    public void saveOriginalListener() {

    }

    @Nullable
    @Override
    public Object createAdObject() {
        return getAdObject();
    }

    /**
     * Being an instance initializer, this runs only after super(...) returns, so getAdObject would
     * still return null during the superclass constructor.
     */
    public final InterstitialAdExtendedListener adListener = new InterstitialAdExtendedListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Only the load of the wrapped ad creates the adapter and shows it; loads of any other
            // ad are just forwarded. adapter.onAdLoaded runs right at load time.
            if (adRef.get() == ad) {
                releaseAdapter();
                // The adapter gets a fresh AdRequestInfo built from the ad and its placement ID,
                // and no AdCallback.
                adapter = new FacebookInterstitialAdapter(eventReporter, ahListener, null, createAdInfo(adRef.get(), null, null), adRef.get());
                adapter.onAdLoaded(adRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // This check covers a display that arrives before any load of the wrapped ad, when no
            // adapter exists yet.
            if (adapter != null) {
                adapter.onAdViewAttached(ad);
            }
            if (externalListener != null) {
                externalListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialActivityDestroyed() {
            if (externalListener != null) {
                externalListener.onInterstitialActivityDestroyed();
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors, impressions, activity destruction and the rewarded callbacks go only to
            // externalListener; the adapter never receives them.
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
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

        @Override
        public void onRewardedAdCompleted() {
            if (externalListener != null) {
                externalListener.onRewardedAdCompleted();
            }
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            if (externalListener != null) {
                externalListener.onRewardedAdServerSucceeded();
            }
        }

        @Override
        public void onRewardedAdServerFailed() {
            if (externalListener != null) {
                externalListener.onRewardedAdServerFailed();
            }
        }
    };

    @Nullable
    @Override
    public Object getAdObject() {
        return adListener;
    }

    @Override
    public void attachListener() {

    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(InterstitialAd ad, String o, Object o2) {
        // The string and object arguments are ignored; the info records FACEBOOK, the ad and the
        // ad's placement ID.
        return new AdRequestInfo(AdSdk.FACEBOOK, ad, ad.getPlacementId());
    }
}
