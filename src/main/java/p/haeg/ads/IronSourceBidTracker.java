/*
 * Extracts the creative id of an IronSource bid from the SDK's objects. extractCreativeId builds a
 * key from the config's key pattern and formatArg, searches from the given object for a string
 * stored under that key, URL-decodes its adMarkup field and reads the first bid inside seatbid.
 * bidJson and creativeId keep the result until reset; once bidJson is set, later calls return
 * immediately. getAd always returns null.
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

public class IronSourceBidTracker implements AdObjectHolder2<Object> {

	public JSONObject bidJson;
	public String creativeId = null;
	public final String formatArg;
	public IronSourceInterstitialConfig ironSourceConfig;
	public final AdSdk adSdk;
	public final AdFormat adFormat;

	public IronSourceBidTracker(IronSourceInterstitialConfig ironSourceConfig, AdSdk adSdk, AdFormat adFormat, String formatArg) {
		this.ironSourceConfig = ironSourceConfig;
		this.adSdk = adSdk;
		this.adFormat = adFormat;
		this.formatArg = formatArg;
	}


	public String getCreativeId() {
		return creativeId;
	}

	public void extractCreativeId(@NonNull WeakReference<Object> ref) {
		if (bidJson != null) {
			return;
		}
		// A JSON or decoding failure ends the call quietly. bidJson is set only after the bid
		// array was reached, so a failed parse leaves it null and a later call searches again.
		try {
			// The config key is a format pattern whose placeholder formatArg fills.
			String key = String.format(ironSourceConfig.getDetails().getKey(), formatArg);
			AdResponse adResponse = ObjectTextSearch.findFirstScoped(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, ref.get(), key, ironSourceConfig.getDetails().getActualMd(adSdk, adFormat));
			if (adResponse == null) {
				return;
			}
			JSONObject obj = new JSONObject((String) adResponse.getValue());
			// optString returns an empty string when adMarkup is absent, and the isEmpty check
			// then skips parsing.
			String lastBidRequest = URLDecoder.decode(obj.optString("adMarkup"), "utf-8");
			if (!TextUtils.isEmpty(lastBidRequest)) {
				JSONObject lastBidRequestJSON = new JSONObject(lastBidRequest);
				// seatbid is read as a single object holding a bid array.
				if (lastBidRequestJSON.has("seatbid")) {
					JSONObject seatbid = lastBidRequestJSON.getJSONObject("seatbid");
					if (seatbid.has("bid")) {
						JSONArray bidsArray = lastBidRequestJSON.getJSONObject("seatbid").getJSONArray("bid");
						// Only the first bid is used. creativeId is preferred and crid is the
						// fallback; optString makes the id an empty string when neither is
						// present.
						if (bidsArray.length() > 0) {
							bidJson = bidsArray.getJSONObject(0);
							if (bidJson.has("creativeId")) {
								creativeId = bidJson.getString("creativeId");
							} else {
								creativeId = bidJson.optString("crid");
							}
						}
					}
				}
			}
		} catch (JSONException ignored) {
		} catch (UnsupportedEncodingException encodingException) {
		}
	}

	@Override
	public Object getAd() {
		return null;
	}

	public void refreshConfig() {
		initConfig();
	}

	public void reset() {
		// Clearing bidJson lets the next extractCreativeId search again.
		this.bidJson = null;
		this.creativeId = null;
	}

	public final void initConfig() {
		ironSourceConfig = (IronSourceInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
	}
}
