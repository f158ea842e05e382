/*
 * Mutes the Google Mobile Ads and AppLovin SDKs, but only when the configuration asks for muted
 * ads and tracking is enabled. muteMediationSdks checks isMutingEnabled first, then mutes each SDK
 * whose classes are found at runtime.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds

object AdSdkMuteHelper {
    @JvmStatic
    fun isMutingEnabled(): Boolean {
        // A null configuration counts as muting turned off.
        val config = MibeFen.getAHSdkConfiguration()
        return config?.shouldMuteAds() == true && AdapterManager.getInstance().isTrackingEnabled
    }
    @JvmStatic
    fun muteMediationSdks() {
        if (!isMutingEnabled()) return
        try {
            // Each SDK is looked up by class name, so a missing SDK is skipped.
            if (AdUtils2.isClassAvailable("com.google.android.gms.ads.MobileAds")) MobileAds.setAppMuted(true)

            if (AdUtils2.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AdUtils2.isClassAvailable(
                    "com.applovin.sdk.AppLovinSdkSettings"
                )) {
                val sdkInstance = AppLovinSdk.getInstance(MibeFen.getContext())
                sdkInstance.settings.isMuted = true
            }
        } catch (e: Exception) {
            // Any failure is logged, not thrown.
            Logger2.logException(e)
        }
    }

}
