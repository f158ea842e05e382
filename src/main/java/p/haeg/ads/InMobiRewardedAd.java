/*
 * Sits between an InMobiInterstitial and the listener the app gave it. saveOriginalListener
 * captures that listener, attachListener replaces it with internalListener, and release puts it
 * back. Each InMobi callback first informs the tracking adapter when one exists, then forwards the
 * same arguments to the app's listener. AdSdkResolver builds the adapter anew on every successful
 * load, as an interstitial or rewarded adapter depending on adFormat, so a reload replaces the
 * earlier adapter.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiRewardedAd extends AdWrapper2<InMobiInterstitial> {

    /**
     * Null when the lookup found no listener; callbacks are then consumed without forwarding.
     */
    public InterstitialAdEventListener externalListener = null;

    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            // Releases the previous load's adapter before a new one is created below.
            releaseAdapter();
            String networkSdkName;
            // The network name is the bid's buyerName when bid info exists; when there is no bid
            // info or no buyerName, it is AdSdk.INMOBI.getName().
            if (adMetaInfo.getBidInfo() != null)
                networkSdkName = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            else
                networkSdkName = AdSdk.INMOBI.getName();

            // The creative ID from the load metadata becomes the placement info of the fresh
            // request.
            AdRequestInfo requestInfo = createAdInfo(adRef.get(), null, null);
            requestInfo.setPlacementInfo(adMetaInfo.getCreativeID());
            // A new adapter is created on every successful load, replacing any earlier one.
            // The same wrapper serves InMobi interstitials (InMobiInterstitialAd); the format picks
            // the adapter.
            adapter = adFormat == AdFormat.INTERSTITIAL ? AdSdkResolver.createInterstitial(AdSdk.INMOBI, false, networkSdkName, context, listener, requestInfo, adRef.get()) : AdSdkResolver.createRewarded(
                    AdSdk.INMOBI,
                    false,
                    networkSdkName,
                    context,
                    listener,
                    requestInfo,
                    adRef.get());

            // The resolver may return null; events are then still forwarded to the app.
            if(adapter != null)
                adapter.onAdLoaded(adRef.get());

            if (externalListener != null)
                externalListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if(adapter != null)
                adapter.onAdViewAttached(adRef.get());

            if (externalListener != null)
                externalListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if(adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }

            if (externalListener != null)
                externalListener.onAdDismissed(inMobiInterstitial);
        }

        // Load failure, fetch, will-display, display-failure, left-app and reward events only pass
        // through; the adapter is not told about them.
        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (externalListener != null)
                externalListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (externalListener != null)
                externalListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if(adapter != null)
                adapter.onAdClicked();

            if (externalListener != null)
                externalListener.onAdClicked(inMobiInterstitial, map);
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null)
                externalListener.onAdWillDisplay(inMobiInterstitial);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null)
                externalListener.onAdDisplayFailed(inMobiInterstitial);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            if (externalListener != null)
                externalListener.onUserLeftApplication(inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (externalListener != null)
                externalListener.onRewardsUnlocked(inMobiInterstitial, map);
        }
    };

    public InMobiRewardedAd(
            @NonNull final AdEventReporter context,
            @Nullable final AHListener listener,
            @NonNull final InMobiInterstitial adObject) {
        // Defaults the format to REWARDED; passing INTERSTITIAL changes both the listener lookup
        // and the adapter type.
        this(context, listener, adObject, AdFormat.REWARDED);
    }

    public InMobiRewardedAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull InMobiInterstitial adObject, @NonNull AdFormat adFormat) {
        super(context, listener, adObject, adFormat);
        setupListeners();
    }

    @Override
    public void release() {
        // Restoring the app's listener before the base release keeps the ad delivering events to
        // the app once this wrapper lets go; a null lookup result is set back as well.
        if(adRef != null && adRef.get() != null)
            adRef.get().setListener(externalListener);

        super.release();
        externalListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // The lookup type follows adFormat, so an interstitial is searched for its interstitial
        // listener and any other format for the rewarded one.
        externalListener = AdObjectFinder.findAdObjectOrNull(
                adFormat == AdFormat.INTERSTITIAL ? AdObjectType.INMOBI_INTERSTITIAL_LISTENER : AdObjectType.INMOBI_REWARDED_LISTENER,
                InterstitialAdEventListener.class,
                adRef.get(),
                3
        );
    }

    @Nullable
    @Override
    public InMobiInterstitial createAdObject() {
        // Returns null: this wrapper builds no ad of its own and works only on the one passed to
        // the constructor.
        return null;
    }

    @Override
    public void attachListener() {
        if(adRef != null && adRef.get() != null)
            adRef.get().setListener(internalListener);
    }

    @NonNull
    public AdRequestInfo createAdInfo(InMobiInterstitial ad, String requestBuilderCacheId, Object value) {
        // Only ad is used; the cache id and value are ignored.
        return new AdRequestInfo(AdSdk.INMOBI, ad);
    }
}
