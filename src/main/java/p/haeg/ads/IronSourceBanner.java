/*
 * Finds the bid behind a banner by searching the banner object for text that matches a configured
 * pattern, then decodes that text into a bid JSON and a creative id. The pattern is the bid
 * config's key formatted with placementKey. Parsing runs once: later calls return early while
 * bidJson is set, until reset clears it. load replaces adFactory with the banner adapter from
 * AdapterManager, and parseBid reads its pattern from that adapter.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceBanner implements AdObjectHolder2<Object> {
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String placementKey;
    public JSONObject bidJson;
    public String creativeId = null;
    public AdPlacement adFactory;

    public IronSourceBanner(AdPlacement adFactory, AdSdk adSdk, AdFormat adFormat, String placementKey) {
        this.adFactory = adFactory;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placementKey = placementKey;
    }

    @Override
    public Object getAd() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void parseBid(@NonNull WeakReference<Object> bannerRef) {
        // Returns at once after a successful parse, so reset must run before a new ad can be
        // parsed.
        if (bidJson != null) {
            return;
        }
        // Any JSON or decoding failure ends parsing quietly, keeping whatever fields were already
        // set.
        try {
            final String patternToSearch = String.format(adFactory.getBidConfig().getKey(), placementKey);
            final AdResponse<String> jSearchPattern = ObjectTextSearch.findFirstScoped(AdObjectType.IRONSOURCE_BANNER_OBJECT, bannerRef.get(), patternToSearch, Integer.valueOf(28));
            if (jSearchPattern == null) {
                return;
            }
            // The found value is JSON whose adMarkup field holds URL-encoded JSON; a missing field
            // gives an empty string, and then nothing is parsed.
            String adMarkup = URLDecoder.decode(new JSONObject(jSearchPattern.getValue()).optString("adMarkup"), "utf-8");
            if (!TextUtils.isEmpty(adMarkup)) {
                JSONObject adMarkupJson = new JSONObject(adMarkup);
                if (adMarkupJson.has("seatbid") && adMarkupJson.getJSONObject("seatbid").has("bid")) {
                    final JSONArray adMarkupJsonSeatbidBidArray = adMarkupJson.getJSONObject("seatbid").getJSONArray("bid");
                    if (adMarkupJsonSeatbidBidArray.length() > 0) {
                        // Only the first bid in seatbid.bid is used. creativeId is preferred and
                        // crid is the fallback, which gives an empty string when neither key
                        // exists.
                        bidJson = adMarkupJsonSeatbidBidArray.getJSONObject(0);
                        if (bidJson.has("creativeId")) {
                            creativeId = bidJson.getString("creativeId");
                        } else {
                            creativeId = bidJson.optString("crid");
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
            //do nothing
        } catch (UnsupportedEncodingException ignored) {
            //do nothing
        }
    }

    public void load() {
        initFactory();
    }

    public void reset() {
        this.bidJson = null;
        this.creativeId = null;
    }

    public final void initFactory() {
        adFactory = (AdPlacement) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }
}
