package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiRewardedAd2 extends BaseAdWrapper {

	public final AdRequestInfo adInfo;
	public final InMobiAdHandler adapter;


	/**
	 * The ad object is held weakly so this wrapper does not keep it alive.
	 */
	public InMobiRewardedAd2(Object adObject, AdRequestInfo adInfo, RewardedAdConfig config) {
		setAdReference(new WeakReference<Object>(adObject));
		this.adInfo = adInfo;
		adapter = new InMobiAdHandler(config, adInfo.getSdk(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
	}

	@Nullable
	@Override
	public ViewGroup getAdContainer() {
		// A container is returned only when the stored ad object is itself a ViewGroup.
		return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
	}

	@Nullable
	@Override
	public AdSession getAdapter() {
		return adapter;
	}


	@Override
	public void setAdObject(@Nullable Object adObject) {
		// Only the adapter's reference is replaced; the reference set in the constructor stays as
		// it was.
		adapter.updateAdReference(new WeakReference<Object>(adObject));
	}

	@Override
	public void prepare() {

	}

	@Override
	public void destroy() {
		// The base class is torn down first, then the adapter, then the request info.
		super.destroy();
		adapter.dispose();
		adInfo.clear();
	}

	@Nullable
	@Override
	public String resolveAdId(@Nullable Object adObject) {
		// The ad id from the request info wins when it is non-empty; otherwise the adapter's id is
		// used.
		return !TextUtils.isEmpty(adInfo.findAdId(getNetworkSdk(), getAdSdk())) ? adInfo.findAdId(getNetworkSdk(), getAdSdk()) : adapter.getAdId();
	}

	@Nullable
	@Override
	public String getAdUnitId() {
		return adapter.getAdUnitId();
	}

	@NonNull
	@Override
	public AdFormatInfo getFormatConfig() {
		return new AdFormatInfo(AdFormat.REWARDED);
	}

	@Nullable
	@Override
	public String getCreativeId() {
		return adapter.getCreativeId();
	}

	@Nullable
	@Override
	public String getPlacementName() {
		return adapter.getPlacementName();
	}

	@Nullable
	@Override
	public Double getRevenue() {
		// Revenue is always reported as zero for this format.
		return 0d;
	}

	@NonNull
	@Override
	public AdSdk getAdSdk() {
		return com.mibefen.sdk.engine.AdSdk.INMOBI;
	}

	@Nullable
	@Override
	public AdSdk getNetworkSdk() {
		// The network SDK comes from the request and may differ from the fixed INMOBI value of
		// getAdSdk().
		return adInfo.getSdk();
	}

	@Nullable
	@Override
	public String getNetworkId() {
		return adInfo.getPlacementInfo();
	}
}
