/*
 * Finds the Vungle Advertisement for one placement inside an ad object and exposes its ids,
 * download time and whether it has a video. Each getter calls loadAdvertisement first, which
 * searches until one is found and then keeps that first match; a JSON copy of it backs getAd and
 * hasVideo. clear drops only the advertisement, so the next getter searches again while the old
 * JSON stays.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.vungle.warren.model.Advertisement;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;

public class AdvertisementTracker implements AdObjectHolder2 {

    public Advertisement advertisement = null;
    @Nullable
    public JSONObject advertisementJson = null;

    public final AdSdk sdk;
    public final AdFormat format;
    public final AdObjectType dataSource;
    public final String placementId;
    public final BaseAdConfig2 adConfig;

    public AdvertisementTracker(@NonNull BaseAdConfig2 adConfig, AdSdk sdk, AdFormat format, AdObjectType dataSource, @Nullable String placementId) {
        this.adConfig = adConfig;
        this.sdk = sdk;
        this.format = format;
        this.dataSource = dataSource;
        // A null placement becomes an empty string, so the equality check during the search still
        // works; an advertisement with a null placement id never matches.
        this.placementId = placementId == null ? "" : placementId;
    }

    public void loadAdvertisement(@NonNull WeakReference<Object> adObjectRef) {
        // Once one is found, later calls return at once, so the first match is kept until clear.
        if (advertisement != null) {
            return;
        }
        // The class is checked before any Vungle type is touched; without it nothing is found and
        // each getter returns its default.
        if (AdUtils2.isClassAvailable("com.vungle.warren.model.Advertisement")) {
            Object rootObject = adObjectRef.get();
            // Search depth comes from the ad config.
            int depth = adConfig.getAdvConfig().getMd();
            Iterator ads = AdObjectFinder.collectAdObjects(Advertisement.class, rootObject, depth).iterator();
            Advertisement adCandidate;
            // Pick the first advertisement whose placement matches this tracker
            while (ads.hasNext()) {
                adCandidate = (Advertisement) ads.next();
                if (adCandidate.getPlacementId() != null && adCandidate.getPlacementId().equals(placementId)) {
                    advertisement = adCandidate;
                    advertisementJson = JsonUtils.toJsonObject(advertisement);
                    break;
                }
            }
        }
    }

    @Override
    public Object getAd() {
        return advertisementJson;
    }

    public void release() {

    }

    public String getAdMarketId(@NonNull Object adObjectRef) {
        loadAdvertisement(new WeakReference<>(adObjectRef));
        return advertisement != null ? advertisement.getAdMarketId() : null;
    }

    public String getAdId(@NonNull Object adObjectRef) {
        loadAdvertisement(new WeakReference<>(adObjectRef));
        return advertisement != null ? advertisement.getId() : null;
    }

    public String getCreativeId(@Nullable Object adObjectRef) {
        loadAdvertisement(new WeakReference<>(adObjectRef));
        return advertisement != null ? advertisement.getCreativeId() : null;
    }

    public Double getDownloadTime(@NonNull Object adObjectRef) {
        loadAdvertisement(new WeakReference<>(adObjectRef));
        // Gives 0.0 rather than null when no advertisement was found.
        return advertisement != null ? Double.valueOf(advertisement.getTtDownload()) : Double.valueOf(0d);
    }

    public void clear() {
        advertisement = null;

    }

    @NonNull
    public CreativeType getAdType() {
        return hasVideo() ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    public boolean hasVideo() {
        // A missing or empty videoUrl gives false, so getAdType falls back to UNKNOWN.
        return advertisementJson == null ? false : !TextUtils.isEmpty(advertisementJson.optString("videoUrl", ""));
    }


}
