/*
 * Wraps an InMobi native ad for the base wrapper. It sets an InMobiNativeMapper for JSON mapping,
 * builds an InMobi adapter around the ad in prepareAd, and makes request records from that
 * adapter's ad unit id and SDK. It exposes no ad object.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

public class NativeAdWrapper extends AdWrapperBase<InMobiNative> {

	public NativeAdWrapper(@NonNull InMobiNative inMobiNative, @NonNull AdEventReporter context, @Nullable AHListener listener) {
		super(inMobiNative, AdFormat.NATIVE, context, listener, null);
		jsonMapper = new InMobiNativeMapper();
	}

	@Nullable
	@Override
	public Object getAdObject() {
		return null;
	}

	@Override
	public AdRequestData createAdRecord(@NonNull InMobiNative adView, @Nullable JSONObject config) {
		// Reads the ad unit id and SDK from adWrapper, not from adView, and config is unused.
		return new AdRequestData(adWrapper.getAdUnitId(), adWrapper.getAdSdk());
	}

	@Override
	public void prepareAd(@NonNull InMobiNative adView) {
		// Also replaces the mapper, so every prepared ad starts with a fresh one alongside its new
		// adapter.
		jsonMapper = new InMobiNativeMapper();
		adWrapper = new InMobiNativeAdapter(adView, new AdRequestInfo(AdSdk.INMOBI, adView, ""));
	}

}
