package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * GAM rewarded wrapper that caches the creative id and ad id after the first successful lookup.
 */
public class GamRewardedAdapter extends BaseAdWrapper {

    public final AdMetadata adUnit;
    public final AdNetworkConfig4 configProvider;
    public AdObjectType dataSource;

    public String cachedId, cachedValue;

    public GamRewardedAdapter(Object ad, AdMetadata adUnit, AdNetworkConfig4 configProvider, AdObjectType dataSource) {
        setReference(new WeakReference<>(ad));
        this.adUnit = adUnit;
        this.configProvider = configProvider;
        this.dataSource = dataSource;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getTracker() {
        return null;
    }

    @Override
    public void trackView(@Nullable Object adObject) {
        // A new view invalidates both cached values, so the next getters search again.
        cachedId = null;
        cachedValue = null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void destroy() {
        super.destroy();
        cachedId = null;
        cachedValue = null;
        adUnit.clear();
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object adObject) {
        // An empty cached id counts as missing and triggers a new lookup.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String rawCid = configProvider.resolveCid(adObject, getPlacementSdk(), AdFormat.REWARDED);
        if (rawCid != null) {
            // When the pattern does not match, cachedId becomes null and the next call searches
            // again.
            cachedId = extractValue(rawCid);
        }
        return cachedId;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Nullable
    @Override
    public DisplaySize getFormat() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getAdId() {
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }
        // Finds the GAM JSON inside the ad object using the configured member, keys and a search
        // depth chosen per placement SDK.
        JSONObject gamAdObject = ReflectionJsonFinder.findJsonObject(
                dataSource,getAdObject(),
                configProvider.getJsonDetails().getMe(), configProvider.getJsonDetails().getKeys(),
                configProvider.getJsonDetails().getActualMd(getPlacementSdk(), AdFormat.REWARDED));
        if (gamAdObject == null) {
            return null;
        }
        // A missing key caches null, so a later call searches again.
        return cachedValue = gamAdObject.optString(configProvider.getJsonDetails().getValue(), null);
    }

    @Nullable
    @Override
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public Double getPrice() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public AdSdk getPlacementSdk() {
        return adUnit.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementName() {
        return adUnit.getPlacementInfo();
    }

    // Takes the value after '=' from the first match of the configured pattern
    @Nullable
    public final String extractValue(@NonNull String creativeId) {
        Pattern p = Pattern.compile(configProvider.getCurrentDetails().getReg());
        Matcher m = p.matcher(creativeId);
        if (m.find() && m.group(0) != null) {
            // Example: a match "cid=123" gives "123". A match with no '=' throws
            // ArrayIndexOutOfBoundsException, and text after a second '=' is dropped.
            return m.group(0).split("=")[1];
        }
        return null;
    }


}
