/*
 * Finds a CampaignEx campaign behind an ad object, either the object itself or one found by
 * searching its object graph, and copies its HTML, creative id, request id and placement id into
 * fields, along with a JSON snapshot that getAd returns. attach does this once; later calls return
 * early while a campaign is held, and clear resets every captured field so attach can run again.
 * getCreativeType reads only the JSON snapshot.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CampaignTracker implements AdObjectHolder2 {

    public final BaseAdConfig adConfig;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final AdObjectType viewType;
    public CampaignEx campaign;
    public JSONObject campaignJson;
    public String adHtml;
    public String placementId;
    public String requestId;
    public String id;

    public CampaignTracker(BaseAdConfig config, AdSdk sdk, AdFormat format, AdObjectType viewType) {
        this.adConfig = config;
        this.sdk = sdk;
        this.adFormat = format;
        this.viewType = viewType;
    }

    public void attach(@NonNull WeakReference<Object> adRef) {
        // Only the first successful capture counts until clear resets campaign.
        if (this.campaign != null) {
            return;
        }
        // The class check keeps the instanceof and cast below from running when CampaignEx is
        // absent from the classpath, where they would fail to link.
        if (!AdUtils2.isClassAvailable("com.mbridge.msdk.foundation.entity.CampaignEx")) {
            return;
        }

        if (adRef.get() instanceof CampaignEx) {
            this.campaign = (CampaignEx) adRef.get();
        } else {
            // Search depth is the configured depth for this SDK and format minus 2, but at least
            // 5; a configured 10 gives 8, and a configured 6 gives 5.
            this.campaign = AdObjectFinder.findAdObjectOrNull(viewType, CampaignEx.class, adRef.get(), Math.max(adConfig.getDetails().getActualMd(sdk, adFormat) - 2, 5));
            if (this.campaign == null) {
                return;
            }
        }

        this.adHtml = campaign.getAdHtml();
        // A creative id of 0 counts as absent, so the campaign's own id string is used; any other
        // value is stored as its decimal text.
        if (campaign.getCreativeId() == 0) {
            this.id = campaign.getId();
        } else {
            this.id = String.valueOf(campaign.getCreativeId());
        }
        this.requestId = campaign.getRequestId();
        this.placementId = campaign.getPlacementId();
        // Serialized with exclusionStrategy, which leaves out fields named "jumpResult".
        this.campaignJson = JsonUtils.toJsonObject(campaign, exclusionStrategy);
    }

    @Override
    public Object getAd() {
        return this.campaignJson;
    }

    public void release() {

    }

    @Nullable
    public String getHtml() {
        return adHtml;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void clear() {
        this.campaign = null;
        this.campaignJson = null;
        this.placementId = null;
        this.requestId = null;
        this.id = null;
        this.adHtml = null;
    }

    @NonNull
    public CreativeType getCreativeType() {
        if (campaignJson == null) {
            return CreativeType.UNKNOWN;
        }

        // VIDEO only when the snapshot has a "nativeVideoTracking" key, whatever its value; no
        // snapshot or no key gives UNKNOWN.
        if (campaignJson.has("nativeVideoTracking")) {
            return CreativeType.VIDEO;
        }

        return CreativeType.UNKNOWN;
    }

    /**
     * Matches by field name alone, so a "jumpResult" field in any nested class is skipped as well;
     * no class is skipped as a whole.
     */
    public final ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getName().equals("jumpResult");
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    };
}
