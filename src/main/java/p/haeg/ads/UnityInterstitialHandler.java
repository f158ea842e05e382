/*
 * Extracts and caches the Unity interstitial identifiers, a cid string and a tag, from an ad
 * object using search rules held in an InterstitialJsonConfig. The config is fetched from
 * AdapterManager at construction and again on refreshAdapter. loadCid walks the objects reachable
 * from the ad asynchronously, text-searches them for the cid, stores it and derives parsedId from
 * it with the cid regex. resolveTag searches synchronously and caches the tag with its regex
 * prefix removed. clearState drops the cid and parsed id but keeps the tag.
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

public class UnityInterstitialHandler implements AdObjectHolder2<Object> {

    public final AdSdk sdk;
    public InterstitialJsonConfig config;

    public String interstitialTag = null;
    public String interstitialCid = null;
    public String parsedId;

    public UnityInterstitialHandler(AdSdk sdk) {
        this.sdk = sdk;
        initAdapter();
    }

    public final void initAdapter() {
        // The adapter is cast to InterstitialJsonConfig, so a different adapter type registered
        // for Unity interstitials would fail here.
        this.config = (InterstitialJsonConfig) AdapterManager.getInstance().getAdapter(
                AdSdk.UNITY,
                AdFormat.INTERSTITIAL
        );
    }

    public String getParsedId() {
        return parsedId;
    }

    /**
     * Runs only while no cid is cached, and the value arrives later in the nested callback, so
     * getAd can still return null right after this call.
     */
    public void loadCid(@NonNull WeakReference<Object> adObject) {
        if (interstitialCid == null) {
            final Object adObjectVal = adObject.get();
            ObjectResolver.findAsync(adObjectVal, config.getUrlsConfig().getActualMd(sdk, AdFormat.INTERSTITIAL), elements -> {
                ObjectTextSearch.findFirstAsync(
                        AdObjectType.UNITY_INTERSTITIAL_CID,
                        elements,
                        config.getCidConfig().getKey(),
                        config.getCidConfig().getMl(),
                        config.getCidConfig().getActualMd(sdk, AdFormat.INTERSTITIAL),
                        adResponse -> {
                            // A failed search stores null, which lets the next loadCid call search
                            // again.
                            interstitialCid = adResponse != null ? adResponse.getValue() : null;
                            // parsedId is set only once; it is recomputed only after clearState
                            // nulls it.
                            if (parsedId == null) parsedId = parseId(interstitialCid);
                        });
            });
        }
    }

    @Override
    public Object getAd() {
        return this.interstitialCid;
    }

    public void clearState() {
        interstitialCid = null;
        parsedId = null;
    }

    public void refreshAdapter() {
        this.initAdapter();
    }

    public String resolveTag(Object adObject) {
        // A cached non-empty tag short-circuits the search; an empty string counts as not yet
        // found.
        if (!TextUtils.isEmpty(interstitialTag))
            return interstitialTag;
        AdResponse tag = ObjectTextSearch.findFirstInScope(
                AdObjectType.UNITY_INTERSTITIAL_TAG,
                adObject,
                config.getTagConfig().getKey(),
                false,
                config.getTagConfig().getMl(),
                config.getTagConfig().getActualMd(sdk, AdFormat.INTERSTITIAL)
        );

        if (tag == null) {
            return null;
        }
        // The found value is cast to String, and only the first match of the tag regex is removed
        // before caching.
        this.interstitialTag = ((String) tag.getValue()).replaceFirst(
                config.getTagConfig().getReg(), ""
        );
        return this.interstitialTag;
    }

    @Nullable
    public final String parseId(@Nullable String cid) {
        if (cid == null) {
            return null;
        }
        // The pattern is compiled on every call from the current config, so a refreshed adapter
        // takes effect immediately.
        Pattern pattern = Pattern.compile(config.getCidConfig().getReg());
        Matcher matcher = pattern.matcher(cid);
        if (matcher.find() && matcher.group(0) != null) {
            String[] parts = matcher.group(0).split("=");
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }

}
