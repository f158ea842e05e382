/*
 * Tracks a Mintegral native campaign by choosing a JSON mapper and an ad wrapper for it. prepareAd
 * asks AdSdkResolver for a Mintegral native pair and, when none comes back, falls back to
 * DefaultJsonExtractor with a MintegralNativeTracker. createAdRecord then keys the record by the
 * campaign unit ID and the chosen wrapper's SDK, while the mintegralHelper config is loaded at
 * construction.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAdapter extends AdWrapperBase<CampaignEx> {

    public NativeAdConfig2 mintegralHelper;

    public MintegralNativeAdapter(@NonNull CampaignEx context, @NonNull AdEventReporter context2, @Nullable AHListener listener) {
        super(context, AdFormat.NATIVE, context2, listener, null);
        initHelper();
        // A default mapper is set after construction, so one exists even if prepareAd never runs;
        // prepareAd may replace it.
        jsonMapper = new DefaultJsonExtractor();
    }

    @Override
    public AdRequestData createAdRecord(@NonNull CampaignEx context, @Nullable JSONObject result) {
        // Needs adWrapper to be set, as prepareAd does; the result JSON is not used.
        return new AdRequestData(context.getCampaignUnitId(), adWrapper.getAdSdk());
    }

    @Override
    public void prepareAd(@NonNull CampaignEx obj) {
        // Both branches build their request info from the same campaign unit ID.
        AdConfigPair configPair = AdSdkResolver.createNative(AdSdk.MINTEGRAL, false, "mintegral", new AdRequestInfo(AdSdk.MINTEGRAL, obj, obj.getCampaignUnitId()), obj);
        if (configPair != null) {
            jsonMapper = configPair.getAdConfig();
            adWrapper = configPair.getAdWrapper();
        } else {
            jsonMapper = new DefaultJsonExtractor();
            adWrapper = new MintegralNativeTracker(obj, new AdRequestInfo(AdSdk.MINTEGRAL, obj, obj.getCampaignUnitId()));
        }
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    public final void initHelper() {
        mintegralHelper = (NativeAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE);
    }
}
