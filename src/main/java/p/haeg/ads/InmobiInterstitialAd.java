package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * InMobi interstitial that prefers a creative id from the request info and otherwise uses the
 * handler's.
 */
public class InmobiInterstitialAd extends BaseAdWrapper {
	public final InMobiAdHandler interstitialMeta;
	public final AdRequestInfo adInstance;

	public InmobiInterstitialAd(Object context, AdRequestInfo adInstance, InterstitialParams parameters) {
		// The context is kept weakly so the activity can still be collected.
		setContextReference(new WeakReference<>(context));
		this.adInstance = adInstance;
		this.interstitialMeta = new InMobiAdHandler(parameters,
				adInstance.getSdk(),
				AdFormat.INTERSTITIAL,
				AdViewType.INMOBI_INTERSTITIAL_JSON);
	}

	@Override
	public @Nullable String getAdUnitId() {
		return interstitialMeta.getAdUnitId();
	}

	@Override
	public @NonNull AdFormatInfo getAdFormatInfo() {
		return new AdFormatInfo(AdFormat.INTERSTITIAL);
	}

	@Override
	public @Nullable Double getPrice() {
		// Always reports a price of 0.0 rather than null.
		return 0.0;
	}

	@Override
	public @Nullable String getCreativeId(@Nullable Object adView) {
		// A null or empty id from the request info falls back to the handler's creative id.
		return !TextUtils.isEmpty(adInstance.getCreativeIdFor(getAdSdkSource(), getAdSdk())) ? adInstance.getCreativeIdFor(getAdSdkSource(), getAdSdk()) : interstitialMeta.getCreativeId();
	}

	@Override
	public @Nullable String getAdBody() {
		return interstitialMeta.getAdBody();
	}

	@Override
	public @Nullable String getAdTitle() {
		return interstitialMeta.getAdTitle();
	}

	@Override
	public @Nullable AdSession getAdMeta() {
		return interstitialMeta;
	}

	@Override
	public @Nullable ViewGroup getAdView() {
		// Null when the stored ad object is not a ViewGroup.
		return adInstance.getAdObject() instanceof ViewGroup ? (ViewGroup) adInstance.getAdObject() : null;
	}

	@Override
	public @NonNull AdSdk getAdSdk() {
		return AdSdk.INMOBI;
	}

	@Override
	public @Nullable AdSdk getAdSdkSource() {
		return adInstance.getSdk();
	}

	@Override
	public @Nullable String getAdSourceId() {
		return adInstance.getPlacementInfo();
	}

	@Override
	public void bindView(@Nullable Object adView) {
		this.interstitialMeta.fetchResponse(new WeakReference<>(adView));
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void destroy() {
		// Base cleanup runs first, then the handler and the request info are released.
		super.destroy();
		interstitialMeta.releaseResources();
		adInstance.clear();
	}
}
