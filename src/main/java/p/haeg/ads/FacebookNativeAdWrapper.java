/*
 * Wraps a native ad for reporting. prepareAd installs the FacebookNativeEvents mapper and a
 * FacebookNativeAd built from the ad's placement id, and createAdRecord later pairs that same
 * placement id with the SDK taken from the wrapper.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeAdWrapper extends AdWrapperBase<NativeAd> {
    public FacebookNativeAdWrapper(@NonNull NativeAd ad, @NonNull AdEventReporter reporter, @Nullable AHListener publisherListener) {
        super(ad, AdFormat.NATIVE, reporter, publisherListener, null);
    }

    @Override
    public AdRequestData createAdRecord(@NonNull NativeAd ad, @Nullable JSONObject mediation) {
        // Reads adWrapper, so prepareAd must have run first.
        return new AdRequestData(ad.getPlacementId(), adWrapper.getNonNullAdSdk());
    }

    @Override
    public void prepareAd(@NonNull NativeAd ad) {
        jsonMapper = new FacebookNativeEvents();
        // The request info is keyed by the ad's own placement id, which createAdRecord reads again
        // from the ad.
        adWrapper = new FacebookNativeAd(new AdRequestInfo(AdSdk.FACEBOOK, ad, ad.getPlacementId()));
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }
}
