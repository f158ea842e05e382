/*
 * Finds the creative id and other metadata of a Vungle banner by searching the ad view's object
 * graph for an Advertisement whose placement id equals this resolver's. The matching Advertisement
 * and the resolved creative id are cached until reset. Each getter triggers the search, which is
 * skipped once an ad is cached. When no match is found, resolveCreativeId falls back to a string
 * from the banner config and extracts a value with the config's regular expression.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.vungle.warren.model.Advertisement;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VungleAdResolver implements AdObjectHolder2<Object> {

	public final VungleBannerConfig metadataProvider;
	public final AdSdk adSdk;
	public final String placementId;

	public Advertisement ad = null;
	public String creativeId = null;

	public VungleAdResolver(VungleBannerConfig metadataProvider, AdSdk adSdk, @Nullable String placementId) {
		this.metadataProvider = metadataProvider;
		this.adSdk = adSdk;
		// A null placement id is stored as an empty string, so the equals check in loadAd always
		// has a non-null argument.
		this.placementId = placementId != null ? placementId : "";
	}

	public void loadAd(@NonNull WeakReference<Object> adView) {
		// Returns early when the Vungle Advertisement class is not on the class path, so nothing
		// below touches that class.
		if (!AdUtils2.isClassAvailable("com.vungle.warren.model.Advertisement")) return;

		if (this.ad == null) {
			Object startPoint = adView.get();
			AdFormat banner = AdFormat.BANNER;
			Integer depth = metadataProvider.getAdvConfig().getActualMd(adSdk, banner);
			// For a ViewGroup with children, the search starts at its first child and uses the
			// depth from the Vungle ViewGroup config instead of the plain one.
			if (adView.get() instanceof ViewGroup && ((ViewGroup) adView.get()).getChildCount() > 0) {
				startPoint = ((ViewGroup) adView.get()).getChildAt(0);
				depth = metadataProvider.getAdvVgConfig().getActualMd(adSdk, banner);
			}

			Collection<Advertisement> advertisements = AdObjectFinder.collectAdObjects(Advertisement.class, startPoint, depth);
			// The first Advertisement with a matching placement id wins; if none matches, ad stays
			// null and the next call searches again.
			for (Advertisement advertisement : advertisements) {
				if (advertisement.getPlacementId() != null && advertisement.getPlacementId().equals(placementId)) {
					this.ad = advertisement;
					return;
				}
			}
		}
	}

	@Nullable
	public final String extractRegexValue(@Nullable String targettedId) {
		if (targettedId == null) return null;
		// The pattern is compiled again on every call from the current config details.
		Matcher matcher = Pattern.compile(metadataProvider.getCurrentDetails().getReg()).matcher(targettedId);
		if (matcher.find()) {
			if (matcher.group(0) != null) {
				// Takes the text after the first '=' in the match, so "cid=abc" gives "abc"; a
				// match without '=' gives null.
				String[] parts = matcher.group(0).split("=");
				return parts.length > 1 ? parts[1] : null;
			}
		}
		return null;
	}

	@Override
	public Object getAd() {
		return this.ad;
	}

	public String resolveCreativeId(@Nullable Object adObject) {
		// A cached non-empty id is returned without searching; a null or empty cache triggers a
		// new lookup.
		if (!TextUtils.isEmpty(this.creativeId)) {
			return this.creativeId;
		}

		WeakReference<Object> adView = new WeakReference<>(adObject);
		loadAd(adView);
		if (ad == null) {
			String targettedId = metadataProvider.resolveCid(adObject, adSdk, AdFormat.BANNER);
			// The regex result is cached even when it is null, but a null cache is not reused on
			// the next call.
			this.creativeId = extractRegexValue(targettedId);
			return creativeId;
		} else {
			String cid = ad.getCreativeId();
			this.creativeId = cid;
			return cid;
		}
	}

	public void onDetach() {

	}

	public String getAdTitle(@NonNull WeakReference<Object> adView) {
		loadAd(adView);
		// Always returns null; the call only fills the ad cache.
		return null;
	}

	public String getAdMarketId(@NonNull WeakReference<Object> adView) {
		loadAd(adView);
		return ad != null ? ad.getAdMarketId() : null;
	}

	public String getAdId(@NonNull WeakReference<Object> adView) {
		loadAd(adView);
		return ad != null ? ad.getId() : null;
	}

	public Double getTtDownload(@NonNull WeakReference<Object> adView) {
		loadAd(adView);
		// Yields 0.0 when no matching ad was found.
		return ad != null ? (double) ad.getTtDownload() : 0.0;
	}

	public void reset() {
		// Clears both caches so that the next lookup searches the view again.
		this.ad = null;
		this.creativeId = null;
	}

}
