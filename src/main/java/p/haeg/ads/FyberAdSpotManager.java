/*
 * findAdSpot runs one search per cached spot. It checks that three Fyber classes exist and reads
 * the map of spots held inside InneractiveAdSpotManager. It takes the first ready spot that
 * matches spotId. parseAdContent then fills extras, creativeId, resourceId, adType and isVideo
 * from that spot, and loadMediaUrls uses them to fill videoUrl or imageUrl. reset drops the cached
 * spot and its results, so the next findAdSpot searches again.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Locates by reflection the ready Fyber ad spot matching spotId and extracts its creative id,
 * resource id, type and media URL.
 */
public class FyberAdSpotManager implements AdObjectHolder2<Object> {

    /**
     * The id a spot must match to be chosen.
     */
    public final String spotId;
    public final FyberInterstitialSpot config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    /**
     * imageUrl, creativeId, resourceId and videoUrl stay null until a spot is found and parsed.
     */
    public String imageUrl;
    public String creativeId;
    public String resourceId;
    public String videoUrl;

    /**
     * Set from the ad content or the unit type; isVideoAd also needs adType to be VIDEO.
     */
    public boolean isVideo;
    public AdContentType adType;
    public InneractiveAdSpot spot;
    /**
     * The map found around the creative id key; getAd returns it.
     */
    public Map<String, String> extras;
    public final FyberReflectionIds adapterProvider;

    public FyberAdSpotManager(FyberInterstitialSpot config, AdSdk adSdk, AdFormat adFormat, String spotId, FyberReflectionIds adapterProvider) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.spotId = spotId;
        this.adapterProvider = adapterProvider;
    }

    public void findAdSpot(@NonNull final WeakReference<Object> adObjRef) {
        // Once a spot is cached, later calls do nothing until reset clears it.
        if (spot != null) {
            return;
        }
        // All three classes are checked because they are referenced directly below.
        if (!AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager")
                || !AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot")
                || !AdUtils2.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            return;
        }
        Map resolvedObject = AdObjectFinder.findAdObjectOrNull(
                this.adapterProvider.getInneractiveAdSpotManager(),
                Map.class,
                InneractiveAdSpotManager.get(),
                50);
        if (resolvedObject == null) {
            return;
        }
        // The defaults are set before each search. adType starts as MRAID, and only parseAdContent
        // can change it.
        isVideo = false;
        adType = AdContentType.MRAID;
        // The map's values are treated as InneractiveAdSpot. The loop stops at the first non-null
        // value that isSpotReady accepts.
        for (Map.Entry<String, InneractiveAdSpot> entry : ((Map<String, InneractiveAdSpot>) resolvedObject).entrySet()) {
            if (entry.getValue() != null && isSpotReady(entry.getValue())) {
                spot = entry.getValue();
                Object adContent = spot.getAdContent();
                // When the spot has no ad content, the spot itself is searched and isVideo stays
                // false.
                if (spot.getAdContent() == null) {
                    adContent = spot;
                } else {
                    isVideo = spot.getAdContent().isVideoAd();
                }
                // parseAdContent must run first, because loadMediaUrls branches on the isVideo and
                // adType it sets.
                parseAdContent(adContent);
                loadMediaUrls(adContent);
                return;
            }
        }
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public String getResourceId() {
        return resourceId;
    }

    /**
     * adType is not reset here; findAdSpot sets it again before it parses.
     */
    public void reset() {
        spot = null;
        extras = null;
        creativeId = null;
        resourceId = null;
        imageUrl = null;
        videoUrl = null;
        isVideo = false;
    }

    public boolean isVideoAd() {
        return isVideo && adType == AdContentType.VIDEO;
    }

    @Nullable
    public InneractiveAdSpot getSpot() {
        return spot;
    }

    @Override
    public Object getAd() {
        return extras;
    }

    public void onDestroyed() {
    }

    /**
     * Searches the content for the first value under the creative id key, and reads fields only
     * when that value's parent is a Map. Each key is tried as written, then lower-cased; for
     * example, "CreativeId" falls back to "creativeid".
     */
    public final void parseAdContent(Object adContent) {
        AdResponse adResponse = ObjectTextSearch.findFirstScoped(this.adapterProvider.getCid(), adContent, config.getCidConfig().getKey(), 1);
        if (adResponse != null && adResponse.getParent() instanceof Map) {
            extras = (Map<String, String>) adResponse.getParent();
            creativeId = extras.get(config.getCidConfig().getKey());
            if (creativeId == null) {
                creativeId = extras.get(config.getCidConfig().getKey().toLowerCase());
            }
            resourceId = extras.get(config.getResIdConfig().getKey());
            if (resourceId == null) {
                resourceId = extras.get(config.getResIdConfig().getKey().toLowerCase());
            }
            String adTypeString = extras.get(config.getAdTypeConfig().getKey());
            if (adTypeString == null) {
                adTypeString = extras.get(config.getAdTypeConfig().getKey().toLowerCase());
            }
            // "8" gives VIDEO, "4" gives MRAID, and other numbers give UNKNOWN. Non-numeric text
            // throws, and that exception is swallowed, so adType keeps its earlier value.
            if (adTypeString != null) {
                try {
                    adType = AdContentType.fromValue(Integer.parseInt(adTypeString));
                } catch (Exception ignored) {
                }
            }

            // fall back to the unit type when the content is not marked as video
            if (!isVideo) {
                String unitType = extras.get(config.getUnitTypeConfig().getKey());
                if (unitType == null) {
                    unitType = extras.get(config.getUnitTypeConfig().getKey().toLowerCase());
                }
                // Matches "video" in any case, so "Rewarded_Video" sets isVideo to true; an empty
                // or missing unit type gives false.
                isVideo = !TextUtils.isEmpty(unitType) && unitType.toLowerCase().contains("video");
            }
        }
    }

    /**
     * For interstitial and rewarded, the spot is ready only when it holds a fullscreen controller
     * that isAvailable and whose text contains spotId. For other formats, the spot must be isReady
     * and its requested spot id must equal spotId.
     */
    public final boolean isSpotReady(@NonNull InneractiveAdSpot inneractiveAdSpot) {
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController inneractiveFullscreenUnitController = AdObjectFinder.findAdObjectOrNull(
                    this.adapterProvider.getInneractiveFullscreenUnitController(),
                    InneractiveFullscreenUnitController.class,
                    inneractiveAdSpot,
                    config.getFsConfig().getActualMd(adSdk, adFormat));
            if (inneractiveFullscreenUnitController != null && inneractiveFullscreenUnitController.isAvailable()) {
                return ObjectTextSearch.findFirstScoped(this.adapterProvider.getFullscreenUnitControllerString(), inneractiveFullscreenUnitController, spotId, config.getUnitIdConfig().getActualMd(adSdk, adFormat)) != null;
            }
            return false;
        } else {
            // The isEmpty check runs first, so a null requested id is never dereferenced; an empty
            // id never matches.
            return inneractiveAdSpot.isReady() && !TextUtils.isEmpty(inneractiveAdSpot.getRequestedSpotId()) && inneractiveAdSpot.getRequestedSpotId().equals(spotId);
        }
    }

    /**
     * For video, videoUrl is first set from the VAST tag's raw value. That value is then parsed as
     * XML, and videoUrl is replaced by one of its text nodes. When only the escaped tag is found,
     * the XML path alone sets videoUrl.
     */
    public final void loadMediaUrls(Object adContent) {
        AdResponse adResponse;
        String vastTag = null;
        // For video, the VAST tag is tried first for a direct URL, then the escaped VAST tag.
        if (isVideo && adType == AdContentType.VIDEO) {
            adResponse = ObjectTextSearch.findFirstInScope(
                    this.adapterProvider.getVastTag(),
                    adContent,
                    config.getTagVastConfig().getKey(),
                    false,
                    config.getTagVastConfig().getMl(),
                    config.getTagVastConfig().getActualMd(adSdk, adFormat));
            if (adResponse != null) {
                videoUrl = (String) adResponse.getValue();
            } else {
                adResponse = ObjectTextSearch.findFirstInScope(
                        this.adapterProvider.getVastEscapedTag(),
                        adContent,
                        config.getTagVastEsConfig().getKey(),
                        false,
                        config.getTagVastEsConfig().getMl(),
                        config.getTagVastEsConfig().getActualMd(adSdk, adFormat));
            }

            if (adResponse != null) {
                try {
                    vastTag = (String) adResponse.getValue();
                    // The text nodes come in a HashSet, so with several nodes the one taken is not
                    // chosen by document order. An empty set throws NoSuchElementException, which
                    // is caught, and videoUrl keeps its earlier value.
                    videoUrl = XmlTextUtils.extractTextNodes(vastTag).iterator().next();
                } catch (XmlPullParserException | IOException | NoSuchElementException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other content has its HTML tag value stored as imageUrl, searched at a fixed
            // depth of 1 instead of a configured md.
            adResponse = ObjectTextSearch.findFirstInScope(
                    this.adapterProvider.getHtmlViewTag(),
                    adContent,
                    config.getTagHtmlConfig().getKey(),
                    false,
                    config.getTagHtmlConfig().getMl(),
                    1);

            if (adResponse != null) {
                imageUrl = (String) adResponse.getValue();
            }
        }
    }

    /**
     * Maps the numeric ad type codes; fromValue returns UNKNOWN for any code not listed, so 5
     * gives UNKNOWN.
     */
    public enum AdContentType {
        MRAID(4),
        VIDEO(8),
        UNKNOWN(0);

        public final int value;

        AdContentType(int value) {
            this.value = value;
        }

        public static AdContentType fromValue(int value) {
            for (AdContentType type : AdContentType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
