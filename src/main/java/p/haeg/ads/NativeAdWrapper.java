package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * Wraps an InMobi native ad and reports it through an InMobi mapper and adapter.
 */
public class NativeAdWrapper extends AdWrapper<InMobiNative> {

	public NativeAdWrapper(@NonNull InMobiNative inMobiNative, @NonNull AdContext context, @Nullable AHListener listener) {
		super(inMobiNative, AdFormat.NATIVE, context, listener, null);
		mapper = new InMobiNativeMapper();
	}

	@Nullable
	@Override
	public Object e() {
		return null;
	}

	@Override
	public AdRequestData b(@NonNull InMobiNative adView, @Nullable JSONObject config) {
		// Relies on b(InMobiNative) having set up the adapter first; otherwise this throws.
		return new AdRequestData(adapter.getAdUnitId(), adapter.getAdData());
	}

	@Override
	public void b(@NonNull InMobiNative adView) {
		mapper = new InMobiNativeMapper();
		// The ad unit id is left empty and the ad data comes from the adapter.
		adapter = new InMobiNativeAdapter(adView, new AdRequestInfo(AdSdk.INMOBI, adView, ""));
	}

}
