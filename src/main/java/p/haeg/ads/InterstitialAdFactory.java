/*
 * Checks that an integration passed what each SDK needs for an interstitial, maps the SDK to its
 * AdPlacementType and hands everything to AdWrapperFactory.createAd with a null final argument. A
 * missing required listener or ad throws AdConfigHolder with a message naming the expected type. A
 * null sdk throws NullPointerException from requireNonNull before any check, and an SDK with no
 * case throws AdConfigHolder with "Unexpected value".
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

import java.util.Objects;

public class InterstitialAdFactory {

    @Nullable
    public static AdAdapter2 createInterstitialAd(@Nullable AdSdk sdk, @NonNull final AdEventReporter context, @Nullable Object ad, @Nullable Object externalListener, @Nullable AHListener listener) throws AdConfigHolder {
        AdPlacementType typeIdentifier;
        switch (Objects.requireNonNull(sdk)) {
            case ADMOB:
                // The listener is checked before the ad, so when both are missing the listener
                // message is the one thrown.
                if(externalListener == null){
                    throw new AdConfigHolder("AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                }
                if(ad == null){
                    throw new AdConfigHolder("AdMob Interstitial Ad Integration must have 'AHAdMobInterstitialAd' instance");
                }
                typeIdentifier = AdPlacementType.ADMOB_INTERSTITIAL;
                break;
            // APPLOVIN and MAX share one placement type and need only the listener; the ad may be
            // null.
            case APPLOVIN:
            case MAX:
                if(externalListener == null){
                    throw new AdConfigHolder("Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                }
                typeIdentifier = AdPlacementType.MAX_INTERSTITIAL;
                break;
            // XMEDIATOR needs neither listener nor ad, as do MESON, MINTEGRAL, APPODEAL and INMOBI
            // below.
            case XMEDIATOR:
                typeIdentifier = AdPlacementType.XMEDIATOR_INTERSTITIAL;
                break;
            case IRONSOURCE:
                if(externalListener == null){
                    throw new AdConfigHolder("IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                }
                typeIdentifier = AdPlacementType.IRONSOURCE_INTERSTITIAL;
                break;
            case VUNGLE:
                // Vungle checks the ad before the listener, the reverse of the AdMob order.
                if(ad == null){
                    throw new AdConfigHolder("Vungle Interstitial Video Ad Integration must have 'VungleInterstitialAd' instance");
                }
                if(externalListener == null){
                    throw new AdConfigHolder("Vungle Interstitial Ad Integration must have 'PlayAdCallback' listener");
                }
                typeIdentifier = AdPlacementType.VUNGLE_INTERSTITIAL;
                break;
            case FACEBOOK:
                if(externalListener == null){
                    throw new AdConfigHolder("Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                }
                typeIdentifier = AdPlacementType.FACEBOOK_INTERSTITIAL;
                break;
            case MESON:
                typeIdentifier = AdPlacementType.MESON_INTERSTITIAL;
                break;
            case ADCOLONY:
                if(externalListener == null){
                    throw new AdConfigHolder("AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                }
                typeIdentifier = AdPlacementType.ADCOLONY_INTERSTITIAL;
                // Any ad the caller passed is replaced by a new AdColonyInterstitialWrapper, so
                // for AdColony a null ad is accepted.
                ad = new AdColonyInterstitialWrapper();
                break;
            case UNITY:
                // Unity needs only the ad; a null listener is passed through.
                if(ad == null){
                    throw new AdConfigHolder("Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                }
                typeIdentifier = AdPlacementType.UNITY_INTERSTITIAL;
                break;
            case FYBER:
                // Fyber and GAM both check the listener first, then the ad.
                if(externalListener == null){
                    throw new AdConfigHolder("Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                }
                if(ad == null){
                    throw new AdConfigHolder("Fyber Interstitial Ad Integration must have 'FyberInterstitialAd' instance");
                }
                typeIdentifier = AdPlacementType.FYBER_INTERSTITIAL;
                break;
            case GAM:
                if(externalListener == null){
                    throw new AdConfigHolder("GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                }
                if(ad == null){
                    throw new AdConfigHolder("GAM Interstitial Ad Integration must have 'GEAGamInterstitialAd' instance");
                }
                typeIdentifier = AdPlacementType.GAM_INTERSTITIAL;
                break;
            case MINTEGRAL:
                typeIdentifier = AdPlacementType.MINTEGRAL_INTERSTITIAL;
                break;
            case APPODEAL:
                typeIdentifier = AdPlacementType.APPDEAL_INTERSTITIAL;
                break;
            case INMOBI:
                typeIdentifier = AdPlacementType.INMOBI_INTERSTITIAL;
                break;
            default:
                throw new AdConfigHolder("Unexpected value: " + sdk);
        }
        // For AdColony the ad handed on is the new wrapper, not the caller's argument.
        return AdWrapperFactory.createAd(typeIdentifier, context, ad, externalListener, listener, null);
    }
}
