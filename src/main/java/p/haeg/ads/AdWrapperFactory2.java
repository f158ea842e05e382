/*
 * Builds the adapter for an AppLovin interstitial ad object. It takes the registered AppLovin
 * interstitial config, creates a VastAdLoader with the three AppLovin interstitial object types
 * and the placement read under an SDK-specific key, loads from the ad object, and then picks one
 * of three wrapper classes from what the loader found.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class AdWrapperFactory2 implements WrapperFactory {

    @NonNull
    @Override
    public AdAdapter createWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback externalCallback, @NonNull AdRequestInfo requestInfo, @NonNull Object adObject) {
        AdFormat format = AdFormat.INTERSTITIAL;
        // The cast assumes the manager registers an AppLovinInterstitialConfig for AppLovin interstitials;
        // any other type throws ClassCastException.
        AppLovinInterstitialConfig adapter = (AppLovinInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, format);
        // For a MAX request the placement is read under "placement_id"; for ADMOB or GAM under
        // "zone_id".
        String extractKey = getPlacementKey(requestInfo.getSdk());
        final VastAdLoader vastAdLoader = new VastAdLoader(adapter, requestInfo.getSdk(), format, AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AdObjectType.APPLOVIN_INTERSTITIAL_JSON, AdObjectType.APPLOVIN_INTERSTITIAL_CID, requestInfo.getPlacement(extractKey));
        // The loader gets only a weak reference, and the checks below read the loader after this
        // load.
        vastAdLoader.loadAd(new WeakReference<>(adObject));
        // XML content wins over video; when the loader reports neither, the generic
        // AppLovinInterstitialHandler is returned.
        if (vastAdLoader.hasXmlContent()) {
            return new VastXmlAd(context, listener, externalCallback, requestInfo, vastAdLoader, adObject);
        } else if (vastAdLoader.isVideo()) {
            return new AppLovinInterstitial(context, listener, externalCallback, requestInfo, vastAdLoader, adObject);
        }
        return new AppLovinInterstitialHandler(context, listener, externalCallback, requestInfo, vastAdLoader, adObject);
    }

    // AdMob and GAM identify the ad by zone id, all other networks by placement id
    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case ADMOB:
            case GAM:
                return "zone_id";
            default:
                return "placement_id";
        }
    }
}
