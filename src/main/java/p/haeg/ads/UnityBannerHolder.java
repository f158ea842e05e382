/*
 * Holds identifiers found on one Unity banner ad, with BannerConfig2 supplying search keys, limits
 * and patterns. resolveIds searches the referenced object for a creative id string and then
 * extracts the part after "=" from its pattern match. resolveTag finds a tag string and caches it.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityBannerHolder implements AdObjectHolder2<Object> {
    public BannerConfig2 config;
    public final AdSdk sdk;
    public String adId = null;
    public String parsedId = null;
    public String tagValue = null;

    public UnityBannerHolder(BannerConfig2 config, AdSdk sdk) {
        this.config = config;
        this.sdk = sdk;
    }

    public String getParsedId() {
        return parsedId;
    }

    public void resolveIds(@NonNull WeakReference<Object> ref) {
        // Each id is looked up only while it is null, so a found value is kept until clear(), and
        // a failed search is retried on the next call.
        if (adId == null) {
            AdFormat format = AdFormat.BANNER;
            AdResponse<String> adResult = ObjectTextSearch.findFirstInScope(AdObjectType.UNITY_BANNER_CID, ObjectResolver.resolve(ref.get(), config.getUrlsConfig().getActualMd(sdk, format)), config.getCidConfig().getKey(), false, config.getCidConfig().getMl(), config.getCidConfig().getActualMd(sdk, format));
            adId = adResult != null ? adResult.getValue() : null;
        }

        if (parsedId == null) {
            parsedId = extractId(adId);
        }
    }

    @Override
    public Object getAd() {
        return null;
    }

    public void refresh() {
        loadConfig();
    }

    public String resolveTag(Object ad) {
        if (!TextUtils.isEmpty(tagValue)) {
            return tagValue;
        }

        AdResponse<String> tagResult = ObjectTextSearch.findFirstInScope(AdObjectType.UNITY_BANNER_TAG, ad, config.getTagConfig().getKey(), false, config.getTagConfig().getMl(), config.getTagConfig().getActualMd(sdk, AdFormat.BANNER));
        // The first match of the tag pattern is removed before caching; clear() does not reset
        // tagValue, and an empty cached tag triggers a new search.
        return tagResult == null ? null : (tagValue = tagResult.getValue().replaceFirst(config.getTagConfig().getReg(), ""));
    }

    public void clear() {
        adId = null;
        parsedId = null;
    }

    public final void loadConfig() {
        // Replaces the current config with the Unity banner adapter from AdapterManager.
        this.config = (BannerConfig2) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Nullable
    public final String extractId(@Nullable String adResponse) {
        if (adResponse == null) return null;
        Pattern p = Pattern.compile(config.getCidConfig().getReg());
        Matcher m = p.matcher(adResponse);
        if (m.find() && m.group(0) != null) {
            // The matched text is split on "=", so "cid=abc" yields "abc" and "cid=a=b" yields
            // "a"; a match with no "=" yields null.
            String[] sp = m.group(0).split("=");
            return sp.length > 1 ? sp[1] : null;
        }
        return null;
    }
}
