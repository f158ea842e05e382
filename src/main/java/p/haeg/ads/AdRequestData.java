/*
 * Holds the state of one ad impression request and turns it into the JSON bodies the SDK sends.
 * Every constructor fixes the impression UUID, and all of them except AdRequestData(false) call
 * loadConfig to snapshot keys and versions from SdkConstants and the ServiceLocator registries.
 * Setters and applySize/applyResponse then fill in ad-specific fields. baseJson builds the shared
 * envelope with metaJson nested under "meta"; toPayload, toEventJson, toBasicJson and
 * toPayloadWithFlag start from it, while toEventPayload assembles its own envelope around
 * metaJson. Android's JSONObject.put drops a key whose value is null, so unset fields are simply
 * absent from the output.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestData {

    public String key;
    public String adUnit;
    /**
     * Set once by a constructor and sent as "imp" by baseJson, so every payload built from one
     * instance reports the same impression.
     */
    public final UUID impressionId;
    public String location;
    public String requestId;
    public String data;
    public String bundleDomain;
    public String blockedCreativeId;
    public String blVer;
    public Integer rdType;
    public String response;
    public String html;
    public Double adResponseTime;
    public Double price;
    public String bidVersion;
    public String accountType;
    public String biddingId;
    public Long bidTimestamp;
    public boolean afc;
    public boolean ebda;
    public boolean ebdaStatus;
    public String cdn;
    public JSONObject timing;
    public String dest;
    public String site;
    public String userAgent;
    public String pluginVersion;
    public String li;
    public Integer width;
    public Integer height;
    public AdFormat adFormat;
    public AdFormat previousAdFormat;
    public AdListener2 adFormatConfig;
    public AdSdk mediator;
    public AdSdk adNetwork;
    public String genCid;
    public String configJs;
    public JSONObject content;
    public String tag;
    public String ltag;
    public ErrorCategory eventType;
    public String[] yieldIds;
    public String customCid;

    /**
     * With withConfig false, loadConfig is skipped, so key, versions, site and the other config
     * fields stay null and are left out of any JSON until refresh or loadConfig runs.
     */
    public AdRequestData(boolean withConfig) {
        impressionId = UUID.randomUUID();
        if (withConfig) {
            loadConfig();
        }
    }

    public AdRequestData(@Nullable String adUnit, @Nullable AdSdk adNetwork) {
        impressionId = UUID.randomUUID();
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        loadConfig();
    }

    /**
     * Copies only location, adUnit and adNetwork from other, keeps the given impression id and
     * reloads config; every other field, including formats, mediator, tag and content, starts
     * unset.
     */
    public AdRequestData(@NonNull AdRequestData other, UUID impressionId) {
        this.impressionId = impressionId;
        this.location = other.location;
        this.adUnit = other.adUnit;
        this.adNetwork = other.adNetwork;
        loadConfig();
    }

    /**
     * Same partial copy as the constructor above, but with a new random impression id, so the copy
     * reports as a separate impression.
     */
    public AdRequestData(@NonNull AdRequestData other) {
        impressionId = UUID.randomUUID();
        this.location = other.location;
        this.adUnit = other.adUnit;
        this.adNetwork = other.adNetwork;
        loadConfig();
    }

    /**
     * Reads each value at call time and stores it, so later changes in SdkConstants or the
     * registries reach the payloads only after another loadConfig or refresh. Because it is final,
     * a subclass cannot override it, so the constructors never run subclass code through it.
     */
    public final void loadConfig() {
        key = SdkConstants.INSTANCE.getKey();
        bidVersion = ServiceLocator.INSTANCE.getGenericRegistry().getStringOrEmpty("b_ver");
        bidTimestamp = ServiceLocator.INSTANCE.getGenericRegistry().getLongOrZero("bdTs");
        accountType = ServiceLocator.INSTANCE.getGenericRegistry().getStringOrEmpty("accountType");
        cdn = ServiceLocator.INSTANCE.getGenericRegistry().getStringOrEmpty("cdn");
        userAgent = SdkConstants.INSTANCE.getUserAgent();
        site = SdkConstants.INSTANCE.getSite();
        pluginVersion = SdkConstants.INSTANCE.getPluginVersion();
        genCid = ServiceLocator.INSTANCE.getJsonRegistry().getStringOrEmpty("gen_cid");
        configJs = ServiceLocator.INSTANCE.getJsonRegistry().getStringOrEmpty("config_js");
    }


    /**
     * Prefers the version AdapterManager reports for the network's adapter and falls back to the
     * network's own getVersion when that is null; a null network gives "".
     */
    public final String resolveVersion(@NonNull AdSdk network) {
        if (network != null) {
            String version = AdapterManager.getInstance().getAdapterVersion(network);
            if (version == null) {
                return network.getVersion();
            }
            return version;
        }
        return "";
    }

    /**
     * Builds a bid payload on top of baseJson. With is_alt_bid the creative goes out as tag/ltag,
     * otherwise as the stored content object; with is the block fields are replaced by
     * "r":"sample".
     */
    public final JSONObject toPayload(boolean b, boolean is, boolean is_alt_bid) throws JSONException {
        JSONObject singleObj = baseJson();
        if (is_alt_bid) {
            singleObj.put("ltag", ltag);
            // TextUtils.isEmpty covers both null and "", so for example tag "" with html "<div>"
            // sends "tag":"<div>".
            if (TextUtils.isEmpty(tag)) {
                singleObj.put("tag", html);
            } else {
                singleObj.put("tag", tag);
            }
            // With b false the html is never attached, however small it is.
            if (b) {
                // html is only attached while html and tag together stay below 512 KiB
                if (html != null && tag != null && (html.length() + tag.length()) < 524288) {
                    singleObj.put("html", html);
                }
            }
        } else {
            // A content object carrying "ge_vast_content" is sent as "vast_content" holding just
            // that value; anything else goes under "content" whole, and null content drops the
            // key.
            if (content != null && content.has("ge_vast_content")) {
                singleObj.put("vast_content", content.get("ge_vast_content"));
            } else {
                singleObj.put("content", content);
            }
        }
        if (is) {
            singleObj.put("r", "sample");
        } else {
            // These five values come from applyResponse; if it was never called or got null, they
            // are null and omitted.
            singleObj.put("bdmn", bundleDomain);
            singleObj.put("bcid", blockedCreativeId);
            singleObj.put("blVer", blVer);
            singleObj.put("rdType", rdType);
            singleObj.put("r", response);
        }
        singleObj.put("is", is);
        return singleObj;
    }

    /**
     * Common envelope shared by every payload. The content version strings here and in
     * toEventPayload have to be changed together; the SDK version is SdkConstants.SDK_VERSION.
     */
    public final JSONObject baseJson() throws JSONException {
        JSONObject singleObj = new JSONObject();
        singleObj.put("key", key);
        // The UUID object is stored as is; no other per-instance id is added here.
        singleObj.put("imp", impressionId);
        singleObj.put("w_type", "android-sdk");
        singleObj.put("b_ver", bidVersion);
        singleObj.put("s_ver", SdkConstants.SDK_VERSION);
        singleObj.put("at", accountType);
        singleObj.put("site", site);
        singleObj.put("loc", location);
        singleObj.put("cdn", cdn);
        // The downloaded flag is read live at build time, unlike the snapshot fields from
        // loadConfig.
        singleObj.put("isc", ServiceLocator.INSTANCE.getGenericService().getDownloadedFlag().get());
        singleObj.put("pimp", SdkConstants.INSTANCE.getPreviousImpression());
        singleObj.put("meta", metaJson());
        // The timestamp is taken per call, so two payloads built from the same object differ here.
        singleObj.put("ts", System.currentTimeMillis());
        singleObj.put("qid", requestId);
        singleObj.put("c_ver", "2.10.0");
        // getCid is recomputed here and again as "cr" inside metaJson, so both agree only while
        // customCid, adNetwork, adUnit, genCid and site stay unchanged.
        singleObj.put("cid", getCid());
        singleObj.put("li", li);
        singleObj.put("isEBDA", ebda);
        singleObj.put("is_ebda", ebdaStatus);

        // The mediator, network and format keys below are repeated inside "meta" by metaJson.
        if (mediator != null) {
            singleObj.put("mt", mediator.getId());
            singleObj.put("mv", resolveVersion(mediator));
        }

        if (adNetwork != null) {
            singleObj.put("man", adNetwork.getId());
            singleObj.put("manv", resolveVersion(adNetwork));
        }

        if (adFormat != null) {
            singleObj.put("adf", adFormat.getId());
        }

        if (previousAdFormat != null) {
            singleObj.put("padf", previousAdFormat.getId());
        }

        if (adFormatConfig != null) {
            singleObj.put("adfc", adFormatConfig.getValue());
        }

        return singleObj;
    }

    /**
     * Collects the request details that baseJson nests under "meta" and toEventPayload embeds
     * directly.
     */
    public final JSONObject metaJson() throws JSONException {
        JSONObject metaObj = new JSONObject();
        metaObj.put("adup", adUnit);
        metaObj.put("w", width);
        metaObj.put("h", height);
        metaObj.put("ua", userAgent);
        metaObj.put("isEBDA", ebda);
        metaObj.put("isAfc", afc);
        metaObj.put("cr", getCid());
        metaObj.put("dest", dest);

        if (yieldIds != null) {
            // Sent as one string, not a JSON array: {"a","b"} becomes "[a, b]".
            metaObj.put("ygIds", Arrays.toString(yieldIds));
        }

        if (mediator != null) {
            metaObj.put("mt", mediator.getId());
            metaObj.put("mv", resolveVersion(mediator));
        }

        if (adNetwork != null) {
            metaObj.put("man", adNetwork.getId());
            metaObj.put("manv", resolveVersion(adNetwork));
            // Both adv and target_sdk come from getDisplayName, upper-cased only for adv.
            metaObj.put("adv", adNetwork.getDisplayName().toUpperCase());
            metaObj.put("target_sdk", adNetwork.getDisplayName());
        }

        if (adFormat != null) {
            metaObj.put("adf", adFormat.getId());
        }

        if (previousAdFormat != null) {
            metaObj.put("padf", previousAdFormat.getId());
        }

        if (adFormatConfig != null) {
            metaObj.put("adfc", adFormatConfig.getValue());
        }

        metaObj.put("i", SdkConstants.INSTANCE.getPreviousImpression());
        metaObj.put("l", site);
        metaObj.put("p_ver", pluginVersion);
        metaObj.put("data", data);
        // Without a configuration object, all three monitoring keys are left out.
        if (MibeFen.getAHSdkConfiguration() != null) {
            String monitoredAdNetworks = "monitoredAdNetworks";
            // an empty list means every ad network is monitored
            metaObj.put(monitoredAdNetworks, (MibeFen.getAHSdkConfiguration().getMonitoredAdNetworks().length == 0) ? "[ALL]" : Arrays.toString(MibeFen.getAHSdkConfiguration().getMonitoredAdNetworks()));
            metaObj.put("monitoredSpecificAdNetworks", MibeFen.getAHSdkConfiguration().getMonitoredSpecificAdNetworks());
            metaObj.put("debugMode", MibeFen.getAHSdkConfiguration().getDebugMode());
        }
        // configJs and bidTimestamp are the values captured by the last loadConfig.
        metaObj.put("config_ver", configJs);
        metaObj.put("biddingId", biddingId);
        metaObj.put("bdTs", bidTimestamp);
        return metaObj;
    }

    /**
     * Re-runs loadConfig so the snapshot fields pick up current values; impressionId and the
     * ad-specific fields are untouched.
     */
    public void refresh() {
        loadConfig();
    }

    public void setCustomCid(@Nullable String customCid) {
        this.customCid = customCid;
    }

    public void reset() {
    }

    public void setAdFormat(@NonNull AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setPreviousAdFormat(@NonNull AdFormat previousAdFormat) {
        this.previousAdFormat = previousAdFormat;
    }

    public AdFormat getPreviousAdFormat() {
        return previousAdFormat;
    }

    public void setAdFormatConfig(@Nullable AdListener2 adFormatConfig) {
        this.adFormatConfig = adFormatConfig;
    }

    @Nullable
    public AdListener2 getAdFormatConfig() {
        return adFormatConfig;
    }

    public void setMediator(@Nullable AdSdk mediator) {
        this.mediator = mediator;
    }

    public AdSdk getMediator() {
        return mediator;
    }

    public void setAdNetwork(@Nullable AdSdk adNetwork) {
        this.adNetwork = adNetwork;
    }

    public AdSdk getAdNetwork() {
        return adNetwork;
    }

    public String getAdNetworkVersion() {
        return resolveVersion(adNetwork);
    }

    public void setHtml(String html) {
        this.html = html;
    }

    @Nullable
    public String getHtml() {
        return html;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** Extra data of the ad source (kept with the request data; not sent). */
    public Object extraData;

    public void setExtraData(@Nullable Object extraData) {
        this.extraData = extraData;
    }

    /** Placement of the ad (kept with the request data; not sent). */
    public String placement;

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setTiming(JSONObject fetchJson) {
        this.timing = fetchJson;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    public String getTag() {
        return tag;
    }

    public String getLtag() {
        return ltag;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void setLtag(@Nullable String ltag) {
        this.ltag = ltag;
    }

    public void setRequestId(@Nullable String requestId) {
        this.requestId = requestId;
    }

    public void setBiddingId(@Nullable String biddingId) {
        this.biddingId = biddingId;
    }

    public void setAdResponseTime(Double adResponseTime) {
        this.adResponseTime = adResponseTime;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * A null size leaves the earlier width and height in place.
     */
    public void applySize(@Nullable DisplaySize displaySize) {
        if (displaySize == null) return;
        this.width = displaySize.getWidth();
        this.height = displaySize.getHeight();
    }

    public void setEventType(@NonNull ErrorCategory eventType) {
        this.eventType = eventType;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    public void setLocation(@Nullable String location) {
        this.location = location;
    }

    /**
     * A null match keeps any earlier block values; otherwise all five are overwritten, and
     * toPayload sends them when its is flag is false.
     */
    public void applyResponse(@Nullable BlockMatch blockMatch) {
        if (blockMatch == null) return;
        this.bundleDomain = blockMatch.getReversedBundle();
        this.blockedCreativeId = blockMatch.creativeId;
        this.blVer = blockMatch.version;
        this.rdType = blockMatch.renderType;
        this.response = blockMatch.originalUrl;
    }

    /**
     * Event body built from baseJson with exec, response time and price added. Its "meta" is
     * replaced, so the metaJson from baseJson is discarded in favour of timing and the mediator
     * version.
     */
    @NonNull
    public JSONObject toEventJson() {
        JSONObject singleObj = new JSONObject();
        try {
            singleObj = baseJson();
            singleObj.put("exec", 0);
            // A missing response time is sent as 0.0 rather than dropped.
            singleObj.put("adResponseTime", adResponseTime != null ? adResponseTime : 0.0);
            // "cr" at this level is the price, not the cid; a null price drops the key.
            singleObj.put("cr", price);

            JSONObject metaObj = new JSONObject();
            metaObj.put("pt", timing);
            AdSdk mediatorNetwork = mediator;
            if (mediatorNetwork != null) {
                // Uses the mediator's own getVersion rather than resolveVersion, so the adapter
                // version is not consulted here.
                metaObj.put("mediator_version", mediatorNetwork.getVersion());
            }
            singleObj.put("meta", metaObj);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return singleObj;
    }

    @NonNull
    public JSONObject toEventPayload() {
        JSONObject singleObj = new JSONObject();
        try {
            AdSdk currentMediator = mediator;
            if (currentMediator != null) {
                singleObj.put("mt", currentMediator.getId());
                singleObj.put("mv", resolveVersion(mediator));
            }

            AdSdk currentAdNetwork = adNetwork;
            if (currentAdNetwork != null) {
                singleObj.put("man", currentAdNetwork.getId());
                singleObj.put("manv", resolveVersion(adNetwork));
            }

            AdFormat currentAdFormat = adFormat;
            if (currentAdFormat != null) {
                singleObj.put("adf", currentAdFormat.getId());
            }

            AdFormat currentPreviousAdFormat = previousAdFormat;
            if (currentPreviousAdFormat != null) {
                singleObj.put("padf", currentPreviousAdFormat.getId());
            }

            AdListener2 currentAdFormatConfig = adFormatConfig;
            if (currentAdFormatConfig != null) {
                singleObj.put("adfc", currentAdFormatConfig.getValue());
            }
            // setEventType must have run first: a null eventType throws NullPointerException,
            // which the JSONException handler below does not catch. For example, SDK_EXCEPTION is
            // sent as "sdk_exception".
            singleObj.put("type", eventType.name().toLowerCase());
            singleObj.put("ua", userAgent);
            singleObj.put("ts", System.currentTimeMillis());
            singleObj.put("c_ver", "2.10.0");
            singleObj.put("key", key);
            singleObj.put("s_ver", SdkConstants.SDK_VERSION);
            singleObj.put("w_type", "android-sdk");
            singleObj.put("meta", metaJson());
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return singleObj;
    }

    @NonNull
    public JSONObject toBasicJson() {
        JSONObject singleObj = new JSONObject();
        try {
            singleObj = baseJson();
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return singleObj;
    }

    @NonNull
    public JSONObject toPayloadWithFlag(boolean b, boolean is, boolean is_alt_bid) {
        JSONObject singleObj = new JSONObject();
        try {
            singleObj = toPayload(b, is, is_alt_bid);
            singleObj.put("b", b);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return singleObj;
    }

    /**
     * A non-empty customCid is returned as is; otherwise there is no cid without an ad network,
     * and with one a cid is derived.
     */
    public String getCid() {
        if (!TextUtils.isEmpty(customCid)) {
            return customCid;
        }
        if (adNetwork == null) {
            return "";
        }

        // derived id: hash of network, ad unit, generated cid and site
        String rawSrting = adNetwork + (adUnit != null ? adUnit : "") + genCid + site;
        String cidHash = AdUtils2.md5Hex(rawSrting);
        return "AH" + cidHash;
    }
}
