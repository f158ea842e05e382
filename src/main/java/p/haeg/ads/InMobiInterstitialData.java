/*
 * Exposes an InMobi interstitial's metadata through an InMobiAdHandler configured with the
 * INTERSTITIAL format and the INMOBI_INTERSTITIAL_JSON object type. The given context is held only
 * weakly as the ad reference. The request info supplies the mediation SDK, placement info, network
 * name and container. A load passes the loaded view to the handler for parsing. release runs the
 * base release, then frees the handler and clears the request info.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiInterstitialData extends AdWrapper {
	public final InMobiAdHandler interstitialMeta;
	public final AdRequestInfo adInstance;

	public InMobiInterstitialData(Object context, AdRequestInfo adInstance, InterstitialParams parameters) {
		setAdReference(new WeakReference<>(context));
		this.adInstance = adInstance;
		this.interstitialMeta = new InMobiAdHandler(parameters,
				adInstance.getSdk(),
				AdFormat.INTERSTITIAL,
				AdObjectType.INMOBI_INTERSTITIAL_JSON);
	}

	@Override
	public @Nullable String getAdUnitId() {
		return interstitialMeta.getAsPlacementId();
	}

	@Override
	public @NonNull DisplaySize getConfig() {
		return new DisplaySize(AdFormat.INTERSTITIAL);
	}

	@Override
	public @Nullable Double getEcpm() {
		// Reports a fixed 0.0 rather than null.
		return 0.0;
	}

	@Override
	public @Nullable String getCreativeIdFor(@Nullable Object adView) {
		// Prefers the request's network name, looked up with the mediation and ad SDKs, over the
		// handler's creative id. A null or empty name falls through to the handler.
		return !TextUtils.isEmpty(adInstance.networkNameFor(getMediationSdk(), getAdSdk())) ? adInstance.networkNameFor(getMediationSdk(), getAdSdk()) : interstitialMeta.getCreativeId();
	}

	public @Nullable String getAdBody() {
		return interstitialMeta.getPubContent();
	}

	public @Nullable String getAdTitle() {
		// The title reuses the handler's placement id, the same value getAdUnitId returns.
		return interstitialMeta.getAsPlacementId();
	}

	@Override
	public @Nullable AdObjectHolder2<?> getAdapterListener() {
		return interstitialMeta;
	}

	@Override
	public @Nullable ViewGroup getContainer() {
		// Null whenever the request's ad object is not a ViewGroup, including when it is null.
		return adInstance.getAdObject() instanceof ViewGroup ? (ViewGroup) adInstance.getAdObject() : null;
	}

	@Override
	public @NonNull AdSdk getAdSdk() {
		return AdSdk.INMOBI;
	}

	@Override
	public @Nullable AdSdk getMediationSdk() {
		return adInstance.getSdk();
	}

	@Override
	public @Nullable String getPlacementInfo() {
		return adInstance.getPlacementInfo();
	}

	@Override
	public void onAdLoaded(@Nullable Object adView) {
		this.interstitialMeta.parseResponse(new WeakReference<>(adView));
	}

	@Override
	public void clear() {

	}

	@Override
	public void release() {
		super.release();
		interstitialMeta.release();
		adInstance.clear();
	}
}
