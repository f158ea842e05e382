package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * GAM native custom template ad whose metadata comes from GamNativeAdapter2.
 */
public class GamNativeAd extends AdWrapper {

	public final GamNativeAdapter2 nativeMeta;
	public final AdSdk adSdk;
	public final AdRequestInfo adInstance;

	public GamNativeAd(AdSdk adSdk, AdRequestInfo adInstance, NativeAdReflectionIds reflectionIds) {
		this.adSdk = adSdk;
		this.adInstance = adInstance;
		this.nativeMeta = new GamNativeAdapter2(adInstance.getSdk(), AdFormat.NATIVE, reflectionIds);
	}

	@Override
	public @NonNull AdSdk getAdSdk() {
		// Always GAM here; the network that actually served the ad is returned by getAdSdkSource.
		return AdSdk.GAM;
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
	public AdType getTemplateType() {
		// The template type depends on whether the adapter reports a video ad.
		return nativeMeta.hasVideoAd() ? AdType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdType.NATIVE_CUSTOM_TEMPLATE_AD;
	}

	@Override
	public @Nullable String getAdUnitId() {
		return adInstance.getAdUnitId();
	}

	@Override
	public @NonNull String getCreativeId(@Nullable Object adObject) {
		return nativeMeta.getCreativeId(adObject);
	}

	@Override
	public @NonNull AdFormatInfo getAdFormatInfo() {
		// Returns null despite the NonNull annotation.
		return null;
	}

	@Override
	public @Nullable Double getPrice() {
		return null;
	}

	@Override
	public @Nullable String getAdBody() {
		return null;
	}

	@Override
	public @Nullable String getAdTitle() {
		return null;
	}

	@Override
	public @Nullable Object getAdObject() {
		return null;
	}

	@Override
	public @Nullable ViewGroup getAdView() {
		return null;
	}

	@Override
	public @Nullable AdSession getAdMeta() {
		return nativeMeta;
	}

	@Override
	public @Nullable String getAdTag() {
		return null;
	}

	@Override
	public void bindView(@Nullable Object adView) {
		// Only a weak reference to the view is handed over, so the view is not kept alive by this
		// object.
		nativeMeta.fetchResponse(new WeakReference<>(adView));
	}

	@Override
	public void onDetach() {
		// Detaching reloads the adapter config instead of clearing state.
		nativeMeta.reloadConfig();
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void destroy() {
		// Clears adapter state before the request info it was built from.
		nativeMeta.clearState();
		adInstance.clear();
	}

	@Override
	public void onAdLoaded() {

	}
}
