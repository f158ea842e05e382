/*
 * Picks a placement type for a native ad from the SDK and the runtime class of the ad object, then
 * leaves construction to AdWrapperFactory.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdFactory {

	@Nullable
	public static AdAdapter2 createNativeAd(AdSdk sdk, @NonNull AdEventReporter context, @NonNull Object adObject, @Nullable String placementId) throws AdConfigHolder {
		// Stays null when the object's class matches no branch within the ADMOB, GAM or FACEBOOK
		// cases, and that null is passed on to createAd.
		AdPlacementType placementType = null;

		switch (sdk) {

			case ADMOB:
				if (adObject instanceof NativeAd) {
					placementType = AdPlacementType.ADMOB_NATIVEAD;
				} else if (adObject instanceof NativeCustomFormatAd) {
					placementType = AdPlacementType.ADMOB_NATIVE_CUSTOM_AD;
				}
				break;
			case GAM:
				if (adObject instanceof NativeAd) {
					placementType = AdPlacementType.GAM_NATIVEAD;
				} else if (adObject instanceof NativeCustomFormatAd) {
					placementType = AdPlacementType.GAM_NATIVE_CUSTOM_AD;
				}
				break;
			// MAX and APPLOVIN share MAX_NATIVE_AD, which is chosen without checking the object's
			// class.
			case MAX:
			case APPLOVIN:
				placementType = AdPlacementType.MAX_NATIVE_AD;
				break;
			case INMOBI:
				placementType = AdPlacementType.INMOBI_NATIVE;
				break;
			case MINTEGRAL:
				placementType = AdPlacementType.MINTEGRAL_NATIVEAD;
				break;
			case FACEBOOK:
				if (adObject instanceof NativeBannerAd) {
					placementType = AdPlacementType.FACEBOOK_NATIVE_BANNER_AD;
				} else if (adObject instanceof com.facebook.ads.NativeAd) {
					placementType = AdPlacementType.FACEBOOK_NATIVEAD;
				}
				break;
			default:
				// Any SDK without a case here throws instead of building a wrapper.
				throw new AdConfigHolder("Do not support: " + sdk + " NativeAd format");
		}

		// The two middle arguments are always passed as null.
		return AdWrapperFactory.createAd(placementType, context, adObject, null, null, placementId);
	}

}
