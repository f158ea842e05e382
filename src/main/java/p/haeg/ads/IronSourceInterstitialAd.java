/*
 * Stands between the app's IronSource interstitial listener and IronSource. The proxyListener that
 * createAdObject gives out passes callbacks on to the app's listener, and on open, click and close
 * it drives an ad adapter created for each opening. A separate impression listener keeps the
 * latest ImpressionData, whose ad network chooses the adapter built when the interstitial opens.
 * Registration happens in setupListeners and removal in release, which also drops the app's
 * listener.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONObject;

/**
 * Wraps the app's IronSource interstitial listener, forwarding every callback after its own
 * tracking. The interstitial twin of IronSourceRewardedAdapter2.
 */
public class IronSourceInterstitialAd extends AdWrapper2<IronsourceInterstitialAd> {

    public ImpressionData impressionData;
    public InterstitialListener interstitialListener;

    public IronSourceInterstitialAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull InterstitialListener interstitialListener, @Nullable IronsourceInterstitialAd instance) {
        super(context, listener, instance, AdFormat.INTERSTITIAL);
        this.interstitialListener = interstitialListener;
        // Holds an empty ImpressionData until IronSource reports one, so the open handler never
        // reads a null impression.
        impressionData = new ImpressionData(new JSONObject());
        // Field initializers run after super() returns and before this line. That means
        // impressionListener is already set when setupListeners registers it here.
        setupListeners();
    }

    public final InterstitialListener proxyListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(error);
        }

        @Override
        public void onInterstitialAdOpened() {
            // Each opening gets its own adapter, built for the network that served the last
            // impression; nothing is built or forwarded without a current activity.
            releaseAdapter();
            Activity activity = ReflectionUtils.getCurrentActivity();
            // The network of the most recent impression is passed to the resolver. If that
            // impression names no network, IronSource's own name is passed instead.
            String adNetwork = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
            if (activity != null) {
                adapter = AdSdkResolver.createInterstitial(AdSdk.IRONSOURCE, false, adNetwork, context, listener, createAdInfo(adRef.get(), null, null), activity);
                // The new adapter is told at once that its view is attached, with the activity
                // given as the view.
                if (adapter != null) adapter.onAdViewAttached(activity);
                if (interstitialListener != null) interstitialListener.onInterstitialAdOpened();
            }
        }

        @Override
        public void onInterstitialAdClosed() {
            // Close and click go to the adapter of the last opening. That adapter is null if no
            // activity was present or if the resolver returned none.
            if (adapter != null) adapter.onAdClosed();
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            if (interstitialListener != null) interstitialListener.onInterstitialAdShowSucceeded();
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(error);
        }

        @Override
        public void onInterstitialAdClicked() {
            if (adapter != null) adapter.onAdClicked();
            if (interstitialListener != null) interstitialListener.onInterstitialAdClicked();
        }
    };

    /**
     * Runs on every IronSource impression and overwrites the previous one. The next opening
     * therefore uses the network of the most recent impression, whichever ad it came from.
     */
    public final ImpressionDataListener impressionListener = data -> impressionData = data;

    /**
     * Empty: there is no listener to capture or replace on the ad, because the app installs
     * proxyListener itself.
     */
    @Override
    public void saveOriginalListener() {
    }

    @Override
    public void attachListener() {
    }

    /** The proxy listener the app hands to IronSource. */
    @Nullable
    @Override
    public Object createAdObject() {
        return proxyListener;
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(@Nullable IronsourceInterstitialAd ad, @Nullable String adUnitId, @Nullable Object extra) {
        // The wrapped ad's placement id becomes the unit id, and a null ad gives a null id.
        // adUnitId and extra are not used.
        return new AdRequestInfo(AdSdk.IRONSOURCE, ad, ad != null ? ad.getPlacementId() : null);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Override
    public void release() {
        super.release();
        // Stops impression updates. Once the app listener is nulled, later proxy callbacks reach
        // only the adapter, on close and click.
        IronSource.removeImpressionDataListener(impressionListener);
        interstitialListener = null;
    }
}
