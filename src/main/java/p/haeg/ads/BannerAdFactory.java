/*
 * Turns a host SDK name and a banner view into a banner wrapper. It chooses a banner placement
 * type for the SDK, enforces the listener and view rules some networks have, and passes everything
 * to AdWrapperFactory.createAd. A refused combination is thrown as AdConfigHolder, with a message
 * naming what is missing.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.vungle.warren.VungleBanner;

import java.util.Objects;

public class BannerAdFactory {

    /**
     * Checks, per network, that the caller supplied the listener its banner wrapper needs, then
     * maps the SDK to a banner placement type.
     */
    @Nullable
    public static AdAdapter2 create(@Nullable AdSdk sdk, @NonNull AdEventReporter context, @NonNull Object adView, @Nullable Object externalListener, @Nullable AHListener listener) throws AdConfigHolder {
        AdPlacementType typeIdentifier;
        // A null sdk fails here with a NullPointerException from requireNonNull, not with an
        // AdConfigHolder.
        switch (Objects.requireNonNull(sdk)) {
            case APPODEAL:
                typeIdentifier = AdPlacementType.APPDEAL_BANNER;
                break;
            case MESON:
                typeIdentifier = AdPlacementType.MESON_BANNER;
                break;
            case XMEDIATOR:
                typeIdentifier = AdPlacementType.XMEDIATOR_BANNER;
                break;
            case ADCOLONY:
                // AdColony, Fyber, Facebook and Vungle are the only cases that refuse a null
                // externalListener. Every other network passes it on as given, null included.
                if (externalListener == null) {
                    throw new AdConfigHolder("AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                }
                typeIdentifier = AdPlacementType.ADCOLONY_BANNER;
                break;
            case UNITY:
                typeIdentifier = AdPlacementType.UNITY_BANNER;
                break;
            case FYBER:
                if (externalListener == null) {
                    throw new AdConfigHolder("Fyber Banner Ad Integration must have 'BannerListener' listener");
                }
                typeIdentifier = AdPlacementType.FYBER_BANNER;
                break;
            case FACEBOOK:
                if (externalListener == null) {
                    throw new AdConfigHolder("Facebook Banner Ad Integration must have 'AdListener' listener");
                }
                typeIdentifier = AdPlacementType.FACEBOOK_BANNER;
                break;
            case INMOBI:
                typeIdentifier = AdPlacementType.INMOBI_BANNER;
                break;
            case IRONSOURCE:
                typeIdentifier = AdPlacementType.IRONSOURCE_BANNER;
                break;
            case MINTEGRAL:
                typeIdentifier = AdPlacementType.MINTEGRAL_BANNER;
                break;
            case VUNGLE:
                if (externalListener == null) {
                    throw new AdConfigHolder("Vungle Banner Ad Integration must have 'PlayAdCallback' listener");
                }
                // Vungle has two banner classes; the runtime class picks the placement type.
                if (adView instanceof VungleBanner) {
                    typeIdentifier = AdPlacementType.VUNGLE_BANNER;
                } else if (adView instanceof VungleNativeAdWrapper) {
                    typeIdentifier = AdPlacementType.VUNGLE_NATIVE_BANNER;
                } else {
                    // Any other view class is rejected, even when a listener was supplied. For
                    // example, a plain View ends here.
                    throw new AdConfigHolder("Vungle Banner Ad Integration must have 'VungleBanner' or 'VungleNativeAdWrapper' instance");
                }
                break;
            // Both names share one type: APPLOVIN and MAX each give MAX_BANNER.
            case APPLOVIN:
            case MAX:
                typeIdentifier = AdPlacementType.MAX_BANNER;
                break;
            case ADMOB:
                typeIdentifier = AdPlacementType.ADMOB_BANNER;
                break;
            case GAM:
                typeIdentifier = AdPlacementType.GAM_BANNER;
                break;
            // Reached by any AdSdk value without a banner case here, for example CHARTBOOST.
            default:
                throw new AdConfigHolder("Unexpected value: " + sdk);
        }
        // Only the placement type is derived in this method. The reporter, the view and both
        // listeners reach createAd exactly as received.
        return AdWrapperFactory.createAd(typeIdentifier, context, adView, externalListener, listener, null);
    }
}
