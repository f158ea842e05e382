/*
 * Finds a rewarded ad's cid, id and tag by searching ad objects with the key, limits and regexes
 * of the rewarded adapter config, which the constructor and reinit fetch from AdapterManager.
 * loadCid starts an asynchronous cid search and then tries extractMatch on whatever cid is cached.
 * fetchTag searches synchronously and caches a non-empty result. clear resets the cid and id but
 * not the tag.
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

public class UnityRewardedIdResolver implements AdObjectHolder2<Object> {
    public final AdSdk sdk;
    public String cachedTag = null;
    public String cachedCid = null;
    public RewardedAdNetworkConfig rewardedAd;
    public String rewardedId;

    public UnityRewardedIdResolver(AdSdk sdk) {
        this.sdk = sdk;
        initRewardedAd();
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public void loadCid(@NonNull WeakReference<Object> rootScope) {
        // The search starts only while no cid is cached, so after clear the next call searches
        // again.
        if (cachedCid == null) {
            // the cid is filled in asynchronously once the search completes
            ObjectResolver.resolve(rootScope.get(), rewardedAd.getUrlsConfig().getActualMd(sdk, AdFormat.REWARDED), (finalScope) ->
                    ObjectTextSearch.findFirstAsync(AdObjectType.UNITY_REWARDED_CID, finalScope, rewardedAd.getCidConfig().getKey(), rewardedAd.getCidConfig().getMl(), rewardedAd.getCidConfig().getActualMd(sdk, AdFormat.REWARDED),
                            (response) -> cachedCid = (response == null) ? null : response.getValue()));
        }
        // extractMatch reads cachedCid as it stands now, which the search just started may not
        // have set yet; rewardedId then stays null until a later call finds a cid.
        if (rewardedId == null) {
            rewardedId = extractMatch(cachedCid);
        }
    }

    @Override
    public Object getAd() {
        return cachedCid;
    }

    public void reinit() {
        initRewardedAd();
    }

    public String fetchTag(Object scope) {
        if (!TextUtils.isEmpty(cachedTag)) {
            return cachedTag;
        }
        AdResponse response = ObjectTextSearch.findFirstInScope(AdObjectType.UNITY_REWARDED_TAG, scope, rewardedAd.getTagConfig().getKey(), false, rewardedAd.getTagConfig().getMl(), rewardedAd.getTagConfig().getActualMd(sdk, AdFormat.REWARDED));
        // The found value is cast to String and the first match of the tag regex is removed; once
        // cached, later calls skip the search.
        return (response == null) ? null : (cachedTag = ((String) response.getValue()).replaceFirst(rewardedAd.getTagConfig().getReg(), ""));
    }

    public void clear() {
        cachedCid = null;
        rewardedId = null;
    }

    public final void initRewardedAd() {
        // The cast throws ClassCastException if the adapter registered for this network and format
        // is not a RewardedAdNetworkConfig.
        rewardedAd = ((RewardedAdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED));
    }

    @Nullable
    public final String extractMatch(@Nullable String cidString) {
        if (cidString == null) return null;
        // The regex is compiled on each call from the current config, so a reinit takes effect
        // immediately.
        Pattern pattern = Pattern.compile(rewardedAd.getCidConfig().getReg());
        Matcher matcher = pattern.matcher(cidString);
        if (matcher.find()) {
            if (matcher.group(0) != null) {
                // value after the '=' of the matched pair
                String[] parts = matcher.group(0).split("=");
                // For a match "id=abc" this gives "abc"; "id=" splits into a single part and
                // yields null.
                return parts.length > 1 ? parts[1] : null;
            }
        }
        return null;
    }
}
