package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

/**
 * Wraps a GAM native ad and picks the adapter for the network that served it.
 */
public class GamNativeAdapter extends AdWrapperBase<NativeAd> {

    /**
     * Kept so a later call to prepareAd can build request info for the same SDK that
     * constructed this wrapper.
     */
    public final AdSdk sdk;
    public final AdmobGamNativeAdReflectionIds config;

    public GamNativeAdapter(AdSdk sdk, @NonNull NativeAd nativeAd, @NonNull AdmobGamNativeAdReflectionIds config, @NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable String key) {
        super(nativeAd, AdFormat.NATIVE, context, listener, new GamNativeDataEnricher());
        this.sdk = sdk;
        this.config = config;
        this.adUnitId = key;
    }

    @Override
    public AdRequestData createAdRecord(@NonNull NativeAd adObject, @Nullable JSONObject cachedConfigsObject) {
        return new AdRequestData(null, adWrapper.getAdSdk());
    }

    @Override
    public void prepareAd(@NonNull NativeAd nativeAd) {
        // Falls back to the GAM name when no response info is present, so the load tracker and
        // factory always receive a network name.
        String mediationNetwork = nativeAd != null && nativeAd.getResponseInfo() != null ? nativeAd.getResponseInfo().getMediationAdapterClassName() :  AdSdk.GAM.getName();
        AdRequestInfo adRequestInfo = new AdRequestInfo(sdk, nativeAd, adUnitId);
        AdLoadTracker.reportResponse(nativeAd.getResponseInfo(), adRequestInfo);
        AdLoadTracker.reportAdapter(nativeAd, adRequestInfo, mediationNetwork);
        AdConfigPair configPair = AdSdkResolver.createNative(sdk, adRequestInfo.hasPlacementInfo(), mediationNetwork, adRequestInfo, nativeAd);
        // A null pair means the factory had no adapter for this network; the fallback keeps
        // jsonMapper and adWrapper non-null for later calls.
        if (configPair != null) {
            this.jsonMapper = configPair.getAdConfig();
            this.adWrapper = configPair.getAdWrapper();
        } else {
            this.jsonMapper = new NativeAdJsonSerializer();
            // The fallback request info carries no key, so placement lookups there fall through to
            // placement id or null.
            this.adWrapper = new FallbackNativeAdapter(AdSdk.GAM, new AdRequestInfo(AdSdk.GAM, nativeAd), config);
        }
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
