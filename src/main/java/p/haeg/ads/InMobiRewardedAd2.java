/*
 * Wraps an InMobi rewarded ad for the engine. The request info given at construction supplies the
 * container, the mediation SDK and the placement info. An InMobiAdHandler built from the config
 * parses the loaded ad and supplies the creative id and placement id. release tears down the base
 * wrapper, then the handler, then the request info.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiRewardedAd2 extends AdWrapper {

	public final AdRequestInfo adInfo;
	public final InMobiAdHandler adapter;


	public InMobiRewardedAd2(Object adObject, AdRequestInfo adInfo, RewardedAdConfig config) {
		// The ad object is held only through a weak reference.
		setAdReference(new WeakReference<Object>(adObject));
		this.adInfo = adInfo;
		// The handler is keyed to the mediation SDK from adInfo, the REWARDED format and the
		// INMOBI_REWARDED_JSON object type.
		adapter = new InMobiAdHandler(config, adInfo.getSdk(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
	}

	@Nullable
	@Override
	public ViewGroup getContainer() {
		// Returns null unless the request's ad object is a ViewGroup.
		return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
	}

	@Nullable
	@Override
	public AdObjectHolder2<?> getAdapterListener() {
		return adapter;
	}


	@Override
	public void onAdLoaded(@Nullable Object adObject) {
		// The loaded object is handed to the handler through a weak reference for parsing.
		adapter.parseResponse(new WeakReference<Object>(adObject));
	}

	@Override
	public void clear() {

	}

	@Override
	public void release() {
		super.release();
		adapter.release();
		adInfo.clear();
	}

	@Nullable
	@Override
	public String getCreativeIdFor(@Nullable Object adObject) {
		// A non-empty network name from the request info for this mediation and ad SDK pair is
		// used first. An empty or null name falls back to the handler's creative id. adObject is
		// not consulted.
		return !TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getAdSdk())) ? adInfo.networkNameFor(getMediationSdk(), getAdSdk()) : adapter.getCreativeId();
	}

	@Nullable
	@Override
	public String getAdUnitId() {
		// The ad unit id and the placement id both come from the handler's placement id.
		return adapter.getAsPlacementId();
	}

	@NonNull
	@Override
	public DisplaySize getConfig() {
		return new DisplaySize(AdFormat.REWARDED);
	}

	@Nullable
	@Override
	public String getCreativeId() {
		return adapter.getCreativeId();
	}

	@Nullable
	@Override
	public String getPlacementId() {
		return adapter.getAsPlacementId();
	}

	@Nullable
	@Override
	public Double getEcpm() {
		// eCPM is the constant 0 here and is not read from the ad.
		return 0d;
	}

	@NonNull
	@Override
	public AdSdk getAdSdk() {
		return com.mibefen.sdk.engine.AdSdk.INMOBI;
	}

	@Nullable
	@Override
	public AdSdk getMediationSdk() {
		return adInfo.getSdk();
	}

	@Nullable
	@Override
	public String getPlacementInfo() {
		return adInfo.getPlacementInfo();
	}
}
