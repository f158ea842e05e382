/*
 * Picks which Chartboost wrapper to build for a loaded ad. It fetches the Chartboost interstitial
 * config from AdapterManager and lets an AdContentParser inspect the ad through a weak reference.
 * It then chooses a wrapper class by what the parse reported ready.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class ChartboostAdFactory implements WrapperFactory {

    @NonNull
    @Override
    public AdAdapter createWrapper(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo adClientInfo,
            @NonNull Object adObject) {

        // The cast expects the adapter registered for Chartboost interstitials to be an
        // AdUrlConfigHolder; any other type throws ClassCastException.
        AdUrlConfigHolder sourceConfig = (AdUrlConfigHolder) AdapterManager.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);

        AdContentParser sourceParser = new AdContentParser(sourceConfig, adClientInfo.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.CHARTBOOST_INTERSTITIAL_JSON);

        WeakReference<Object> adRef = new WeakReference<>(adObject);
        sourceParser.parseAd(adRef);

        // XML readiness is checked before video, so a parse that reports both builds the XML
        // wrapper.
        if (sourceParser.isXmlReady()) {
            return new ChartboostInterstitialWrapper(context, listener, adCallback, adClientInfo, sourceParser, adObject);
        } else if(sourceParser.isVideoReady()) {
            return new ChartboostInterstitialAd(context, listener, adCallback, adClientInfo, sourceParser, adObject);
        } else {
            return new ChartboostStaticAdapter(context, listener, adCallback, sourceParser, adClientInfo, adObject);
        }
    }
}
