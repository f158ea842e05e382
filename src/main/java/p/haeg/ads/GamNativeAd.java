/*
 * Describes a GAM native custom template ad by delegating to a GamNativeAdapter2 built from the
 * request's SDK and the given reflection ids. Identity values come from the AdRequestInfo, while
 * the creative id and the video check come from the adapter. A load hands the adapter a weak
 * reference to the loaded view so that it can fetch the response. Several accessors, among them
 * getEcpm, getAdObject and getContainer, simply return null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAd extends AdWrapper {

	public final GamNativeAdapter2 nativeMeta;
	public final AdSdk adSdk;
	public final AdRequestInfo adInstance;

	public GamNativeAd(AdSdk adSdk, AdRequestInfo adInstance, AdmobGamNativeAdReflectionIds reflectionIds) {
		this.adSdk = adSdk;
		this.adInstance = adInstance;
		this.nativeMeta = new GamNativeAdapter2(adInstance.getSdk(), AdFormat.NATIVE, reflectionIds);
	}

	@Override
	public @NonNull AdSdk getAdSdk() {
		// Always GAM, regardless of the request, while getMediationSdk reports the SDK stored in
		// the request.
		return AdSdk.GAM;
	}

	@Override
	public @Nullable AdSdk getMediationSdk() {
		return adInstance.getSdk();
	}

	@Override
	public @Nullable String getPlacementId() {
		return adInstance.getPlacementInfo();
	}

	@Override
	public AdListener2 getAdConfig() {
		// Picks the video template variant only when the adapter reports a video ad.
		return nativeMeta.hasVideoAd() ? AdListener2.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdListener2.NATIVE_CUSTOM_TEMPLATE_AD;
	}

	@Override
	public @Nullable String getAdUnitId() {
		return adInstance.getAdUnitId();
	}

	@Override
	public @NonNull String getCreativeIdFor(@Nullable Object adObject) {
		return nativeMeta.resolveAdId(adObject);
	}

	@Override
	public @NonNull DisplaySize getConfig() {
		return null;
	}

	@Override
	public @Nullable Double getEcpm() {
		return null;
	}

	public @Nullable String getAdBody() {
		return null;
	}

	public @Nullable String getAdTitle() {
		return null;
	}

	@Override
	public @Nullable Object getAdObject() {
		return null;
	}

	@Override
	public @Nullable ViewGroup getContainer() {
		return null;
	}

	@Override
	public @Nullable AdObjectHolder2 getAdapterListener() {
		return nativeMeta;
	}

	@Override
	public @Nullable String getDefaultTag() {
		return null;
	}

	@Override
	public void onAdLoaded(@Nullable Object adView) {
		// The view is wrapped weakly, so the adapter's reference does not keep it alive.
		nativeMeta.fetchResponse(new WeakReference<>(adView));
	}

	@Override
	public void clear() {
		// Clearing reloads the adapter config instead of clearing state.
		nativeMeta.reloadConfig();
	}

	@Override
	public void attachActivity(Activity activity) {

	}

	@Override
	public void release() {
		// Clears the adapter state and then the request info, whereas clear() only reloads the
		// adapter config.
		nativeMeta.clearState();
		adInstance.clear();
	}

	@Override
	public void onShow() {

	}
}
