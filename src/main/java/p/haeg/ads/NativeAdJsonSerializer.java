/*
 * Turns Google native and custom-format ads into flat JSON made of their text fields and image
 * URIs. buildJsonPayload instead returns JSON already stored on the ad session.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonSerializer implements AdJsonBuilder {

	@Override
	@Nullable
	public JSONObject toJson(@NonNull Object adObject) throws JSONException {
		// Any other object type gives null.
		if (adObject instanceof NativeAd) {
			return serializeNativeAd((NativeAd) adObject);
		}
		if (adObject instanceof NativeCustomFormatAd) {
			return serializeCustomAd((NativeCustomFormatAd) adObject);
		}
		return null;
	}

	@Override
	@Nullable
	public JSONObject buildJsonPayload(@NonNull Object adObject, AdObjectHolder2<?> adSession) {
		// adObject is ignored here; only the ad stored on the session is used.
		if (adSession.getAd() instanceof JSONObject) {
			return (JSONObject) adSession.getAd();
		}
		return null;
	}

	public final JSONObject serializeNativeAd(@NonNull NativeAd nativeAd) throws JSONException {
		JSONObject json = new JSONObject();
		// With org.json, putting a null value removes the key, so fields the ad lacks, such as a
		// missing icon or price, are simply absent from the output.
		json.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
		json.put("advertiser", nativeAd.getAdvertiser());
		json.put("body", nativeAd.getBody());
		json.put("callToActionText", nativeAd.getCallToAction());
		json.put("headline", nativeAd.getHeadline());
		json.put("price", nativeAd.getPrice());
		json.put("starRating", nativeAd.getStarRating());
		json.put("store", nativeAd.getStore());
		List<NativeAd.Image> images = nativeAd.getImages();
		if (images != null) {
			// Images are keyed by position beside the named fields, so three images give the keys
			// "0", "1" and "2".
			for (int i = 0; i < images.size(); i++) {
				json.put(String.valueOf(i), images.get(i).getUri());
			}
		}
		return json;
	}

	public final JSONObject serializeCustomAd(NativeCustomFormatAd nativeAd) throws JSONException {
		JSONObject json = new JSONObject();
		List<String> names = nativeAd.getAvailableAssetNames();
		// Each asset name yields a "<name>_text" key, plus a "<name>_image" key only when an image
		// exists. For example, "logo" with an image gives both "logo_text" and "logo_image".
		for (int i = 0; i < names.size(); i++) {
			json.put(new StringBuilder().append(names.get(i)).append("_text").toString(), nativeAd.getText(names.get(i)));
			NativeAd.Image image = nativeAd.getImage(names.get(i));
			if (image != null) {
				json.put(new StringBuilder().append(names.get(i)).append("_image").toString(), image.getUri());
			}
		}
		return json;
	}
}
