/*
 * Adapts a GAM custom native ad to the base wrapper. The constructor passes the ad, the native
 * format, the reporter, the listener and a GAM data enricher up, then stores the SDK, the
 * reflection ids and the ad unit id. prepareAd builds the request info, reports it under
 * "AdMobAdapter", and sets a JSON serializer and a GamNativeAd as adWrapper. createAdRecord reads
 * its SDK from that adWrapper.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class NativeCustomAdWrapper extends AdWrapperBase<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds nativeAdInfo;

    public NativeCustomAdWrapper(AdSdk adSdk, @NonNull NativeCustomFormatAd nativeResponse, @NonNull AdmobGamNativeAdReflectionIds nativeAdInfo, @NonNull AdEventReporter adContext, @Nullable AHListener trackingAdapter, @Nullable String adUnitId) {
        super(nativeResponse, AdFormat.NATIVE, adContext, trackingAdapter, new GamNativeDataEnricher());
        this.adSdk = adSdk;
        this.nativeAdInfo = nativeAdInfo;
        this.adUnitId = adUnitId;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Returns null instead of the wrapped ad.
        return null;
    }

    @Override
    public AdRequestData createAdRecord(@NonNull NativeCustomFormatAd adRefObjWrapper, @Nullable JSONObject marketObj) {
        // Reads the adWrapper field that prepareAd assigns, not its parameter, and records only
        // that wrapper's SDK.
        return new AdRequestData(null, adWrapper.getAdSdk());
    }

    @Override
    public void prepareAd(@NonNull NativeCustomFormatAd adWrapper) {
        final AdRequestInfo adRequestInfo = new AdRequestInfo(adSdk, adWrapper, adUnitId);
        AdLoadTracker.reportAdapter(adWrapper, adRequestInfo, "AdMobAdapter");
        jsonMapper = new NativeAdJsonSerializer();
        // The parameter adWrapper hides the field, so this.adWrapper is needed to store the
        // GamNativeAd.
        this.adWrapper = new GamNativeAd(adSdk, adRequestInfo, nativeAdInfo);
    }
}
