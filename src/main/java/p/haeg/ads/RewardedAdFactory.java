/*
 * Checks that a rewarded integration was given the objects its network needs, picks the matching
 * AdPlacementType and hands everything to AdWrapperFactory. A missing requirement raises
 * AdConfigHolder with a message naming the missing object. Some cases need only the callback, some
 * only the ad object and some both, while INMOBI, MESON, XMEDIATOR, MINTEGRAL and APPODEAL need
 * neither. The result is whatever AdWrapperFactory returns, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.Objects;

public class RewardedAdFactory {

    @Nullable
    public static AdAdapter2 createRewardedAd(@Nullable AdSdk sdk, @NonNull AdEventReporter context, @Nullable Object adObject, @Nullable Object callback, @Nullable AHListener listener) throws AdConfigHolder {
        AdPlacementType placement;
        // sdk is marked Nullable, but a null value throws NullPointerException here rather than
        // AdConfigHolder.
        switch (Objects.requireNonNull(sdk)) {
            case UNITY:
                if (adObject == null) {
                    throw new AdConfigHolder("Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                }
                // UNITY requires only the ad object; callback may be null.
                placement = AdPlacementType.UNITY_REWARDED_AD;
                break;
            case IRONSOURCE:
                // IRONSOURCE requires only the listener; the ad object is passed through even when
                // null.
                if (callback == null) {
                    throw new AdConfigHolder("IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                }
                placement = AdPlacementType.IRONSOURCE_REWARDED;
                break;
            case FACEBOOK:
                if (adObject == null) {
                    throw new AdConfigHolder("Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                }
                // When both are missing, the order of checks decides the message: here the ad
                // object is checked first, while the ADMOB and GAM cases check the callback first.
                if (callback == null) {
                    throw new AdConfigHolder("Facebook Rewarded Video Ad Integration must have 'S2SRewardedVideoAdListener' listener");
                }
                placement = AdPlacementType.FACEBOOK_REWARDED_AD;
                break;
            case ADMOB:
                if (callback == null) {
                    throw new AdConfigHolder("AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                }
                if (adObject == null) {
                    throw new AdConfigHolder("AdMob Rewarded Ad Integration must have 'AHAdMobRewardedAd' instance");
                }
                placement = AdPlacementType.ADMOB_REWARDED_AD;
                break;
            case GAM:
                if (callback == null) {
                    throw new AdConfigHolder("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                }
                if (adObject == null) {
                    throw new AdConfigHolder("GAM Rewarded Ad Integration must have 'AHGamRewardedAd' instance");
                }
                placement = AdPlacementType.GAM_REWARDED_AD;
                break;
            case VUNGLE:
                if (adObject == null) {
                    throw new AdConfigHolder("Vungle Rewarded Video Ad Integration must have 'VungleRewardedAd' instance");
                }
                if (callback == null) {
                    throw new AdConfigHolder("Vungle Rewarded Video Ad Integration must have 'PlayAdCallback' listener");
                }
                placement = AdPlacementType.VUNGLE_REWARDED_AD;
                break;
            case FYBER:
                if (adObject == null) {
                    throw new AdConfigHolder("Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                }
                if (callback == null) {
                    throw new AdConfigHolder("Fyber Rewarded Video Ad Integration must have 'RewardedListener' listener");
                }
                placement = AdPlacementType.FYBER_REWARDED_AD;
                break;
            // MAX and APPLOVIN share one placement and require only the listener.
            case MAX:
            case APPLOVIN:
                if (callback == null) {
                    throw new AdConfigHolder("AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                }
                placement = AdPlacementType.MAX_REWARDED_AD;
                break;
            case ADCOLONY:
                if (callback == null) {
                    throw new AdConfigHolder("AdColony Rewarded Ad Integration must have 'AdColonyInterstitialListener' listener");
                }
                placement = AdPlacementType.ADCOLONY_REWARDED;
                // As for the interstitial, the ad is a fresh wrapper; only the listener is required.
                adObject = new com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper();
                break;
            // These cases pass adObject and callback through unchecked, even when both are null.
            case INMOBI:
                placement = AdPlacementType.INMOBI_REWARDED;
                break;
            case MESON:
                placement = AdPlacementType.MESON_REWARDED;
                break;
            case XMEDIATOR:
                placement = AdPlacementType.XMEDIATOR_REWARDED;
                break;
            case MINTEGRAL:
                placement = AdPlacementType.MINTEGRAL_REWARDED;
                break;
            case APPODEAL:
                placement = AdPlacementType.APPDEAL_REWARDED;
                break;
            default:
                // Reached for any AdSdk value without a rewarded case here.
                throw new AdConfigHolder("Unexpected value: " + sdk);
        }
        // This factory always passes null as the last argument to createAd.
        return AdWrapperFactory.createAd(placement, context, adObject, callback, listener, null);
    }
}
