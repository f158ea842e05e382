/*
 * Builds a per-SDK record of installed ad network versions and checks it against a JSON table of
 * supported adapter versions. updateSupport resets state and probes each known network class to
 * fill sdkVersions. When debug configuration or integrated mediation allows, it then parses the
 * table into per-SDK TreeMaps keyed by parsed SDK version code. buildMismatchInfo reports each SDK
 * that has no COMPLETE entry to the registered AdapterMismatchListener, which is notified once and
 * then dropped.
 */
package p.haeg.ads

import com.mibefen.sdk.adapter.AdapterMismatchListener
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.configuration.model.SdkVersionSupport
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import com.chartboost.sdk.Chartboost
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import org.json.JSONObject
import java.util.TreeMap

object AdapterVersionManager {

	/**
	 * Ordered by AdSdk enum order and filled only for SDKs whose probe class is present, so
	 * parseSupportInfo builds no support entries for absent SDKs.
	 */
	val sdkVersions = TreeMap<AdSdk, String>()

	private var nativeAdSupport: JSONObject? = null
	private var mismatchListener: AdapterMismatchListener? = null

	/**
	 * Clears the cached versions first; a listener set before this call is kept and
	 * notified.
	 */
	fun updateSupport(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
		// reset clears the listener, so it is saved here and restored; otherwise a listener
		// registered before the support data arrived would never be called.
		val pendingListener = mismatchListener
		reset()
		mismatchListener = pendingListener
		this.nativeAdSupport = nativeAdSupport

		collectSdkVersions()

		// Parsing is skipped only when the configuration is missing or debug is off and, at the
		// same time, mediation is not integrated.
		if (isConfigUnavailable() && isMediationActive().not()) {
			return
		}

		parseSupportInfo(nativeAdSupport, needToPrint)
	}

	private val appLovinSdkPath = "com.applovin.sdk.AppLovinSdk"

	fun getAppLovinVersion(): String {
		// The class probe keeps AppLovinSdk.VERSION from being read when the library is absent; a
		// fixed fallback string is returned in that case.
		return if (AdUtils2.isClassAvailable(appLovinSdkPath)) AppLovinSdk.VERSION else "11.6.0"
	}

	// True when no configuration is loaded yet, or when debug mode is known to be off.
	fun isConfigUnavailable(): Boolean {
		if (MibeFen.getAHSdkConfiguration() == null) {
			return true
		}
		val configuration = MibeFen.getAHSdkConfiguration()
		val debugModel = configuration?.debugSettings
		return !(configuration == null || debugModel == null || debugModel.isDebug)
	}

	fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
		mismatchListener = adapterMismatchListener
		// Runs the check at once against the stored table; if no table is stored it returns early,
		// and the listener waits for the next updateSupport.
		parseSupportInfo(nativeAdSupport, false)
	}

	fun getSdkVersion(adSdk: AdSdk): String? {
		return sdkVersions[adSdk]
	}

	fun setSdkVersion(adSdk: AdSdk, version: String) {
		sdkVersions[adSdk] = version
	}

	private fun isMediationActive(): Boolean {
		val directMediation = MibeFen.useAsDirectMediation()
		// A null mediation object counts as not integrated.
		return directMediation?.isMediationIntegrated ?: false
	}

	private fun collectSdkVersions() {

		// Maps each SDK to a class whose presence shows that its library is installed; ADMOB and
		// GAM share one probe, as do APPLOVIN and MAX.
		val sdkList = mapOf(
			AdSdk.ADCOLONY to "com.adcolony.sdk.AdColony",
			AdSdk.ADMOB to "com.google.android.gms.ads.MobileAds",
			AdSdk.APPLOVIN to appLovinSdkPath,
			AdSdk.CHARTBOOST to "com.chartboost.sdk.Chartboost",
			AdSdk.FACEBOOK to "com.facebook.ads.BuildConfig",
			AdSdk.FYBER to "com.fyber.inneractive.sdk.external.InneractiveAdManager",
			AdSdk.GAM to "com.google.android.gms.ads.MobileAds",
			AdSdk.INMOBI to "com.inmobi.sdk.InMobiSdk",
			AdSdk.IRONSOURCE to "com.ironsource.mediationsdk.utils.IronSourceUtils",
			AdSdk.MAX to appLovinSdkPath,
			AdSdk.MINTEGRAL to "com.mbridge.msdk.out.MBConfiguration",
			AdSdk.VUNGLE to "com.vungle.warren.BuildConfig"
		)

		sdkList.forEach { (sdk, path) ->
			if (AdUtils2.isClassAvailable(path)) {
				val version = getVersion(sdk)
				setSdkVersion(sdk, version)
			}
		}
	}

	private fun getVersion(sdk: AdSdk): String {
		// Some networks report their version through their own API and the rest return fixed
		// strings; any SDK not listed gets an empty string.
		return when (sdk) {
			AdSdk.ADCOLONY -> "4.8.0"
			AdSdk.ADMOB -> getGamSdkVersion()
			AdSdk.APPLOVIN -> AppLovinSdk.VERSION
			AdSdk.CHARTBOOST -> Chartboost.getSDKVersion()
			AdSdk.FACEBOOK -> "6.12.0"
			AdSdk.FYBER -> InneractiveAdManager.getVersion()
			AdSdk.GAM -> getGamSdkVersion()
			AdSdk.INMOBI -> InMobiSdk.getVersion()
			AdSdk.IRONSOURCE -> IronSourceUtils.getSDKVersion()
			AdSdk.MAX -> AppLovinSdk.VERSION
			AdSdk.MINTEGRAL -> getMintegralVersion()
			AdSdk.UNITY -> "3.7.5"
			AdSdk.VUNGLE -> "6.12.1"
			else -> ""
		}
	}

	/**
	 * MobileAds.getVersion returns a VersionInfo, so that class is probed first; without it a
	 * fixed fallback string is returned.
	 */
	private fun getGamSdkVersion(): String = if (AdUtils2.isClassAvailable("com.google.android.gms.ads.VersionInfo")) {
		MobileAds.getVersion().toString()
	} else {
		"21.4.0"
	}

	private fun getMintegralVersion(): String {
		return try {
			val mal = "MAL_16.3.51"
			// The fixed string is split on the underscore and index 1 is kept, so "MAL_16.3.51"
			// gives "16.3.51"; any exception yields "0".
			if (mal.contains("_")) {
				mal.split("_").toTypedArray()[1]
			} else {
				mal
			}
		} catch (e: Exception) {
			"0"
		}
	}

	private fun parseSupportInfo(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
		if (nativeAdSupport == null || nativeAdSupport.length() < 1) {
			return
		}
		val adapterCompatibleInfo = mutableMapOf<AdSdk, TreeMap<Int, SdkVersionSupport>>()

		for (sdkName in nativeAdSupport.keys()) {
			val adSdk = AdSdk.valueFrom(sdkName)
			if (adSdk == AdSdk.NONE) {
				continue
			}

			// An empty map is created even when the array is missing, so the SDK is listed but
			// reports no mismatch.
			adapterCompatibleInfo[adSdk] = TreeMap<Int, SdkVersionSupport>()
			val versionArray = nativeAdSupport.optJSONArray(sdkName)

			if (versionArray == null || versionArray.isNull(0)) {
				continue
			}

			// The first entry's ad_ver is used as the minimum ad network version for every support
			// object built for this SDK.
			val minAdNetworkVersion = versionArray.optJSONObject(0).optString("ad_ver", "") ?: ""

			for (i in 0 until versionArray.length()) {
				// Stops at the first element that is not a JSON object.
				val versionData = versionArray.optJSONObject(i) ?: break
				val adNetworkVersion = versionData.optString("ad_ver", "")
				val mibeFenSdkVersion = versionData.optString("sdk_ver", "")

				val sdkVersionCode = AdUtils2.parseVersionCode(mibeFenSdkVersion).toInt()
				// One SdkVersionSupport is created per parsed SDK version code, and only when the
				// installed network version is known; later entries with the same code are only
				// passed to its updateMinMaxVersions.
				if (adapterCompatibleInfo[adSdk]?.containsKey(sdkVersionCode) == false) {
					sdkVersions[adSdk]?.let { version ->
						adapterCompatibleInfo[adSdk]?.put(sdkVersionCode, SdkVersionSupport(adSdk, version, mibeFenSdkVersion, minAdNetworkVersion))
					}
				}
				adapterCompatibleInfo[adSdk]?.get(sdkVersionCode)?.updateMinMaxVersions(mibeFenSdkVersion, adNetworkVersion)
			}
		}

		val adapterMismatch = buildMismatchInfo(adapterCompatibleInfo)
		printDebugTable(sdkVersions, adapterCompatibleInfo, adapterMismatch, needToPrint)
	}

	private fun buildMismatchInfo(
		adapterCompatibleInfo: MutableMap<AdSdk, TreeMap<Int, SdkVersionSupport>>
	): Map<AdSdk, AdapterMismatchInfo> {
		val adapterMismatch = mutableMapOf<AdSdk, AdapterMismatchInfo>()

		adapterCompatibleInfo.forEach { (sdk, supportMap) ->
			val compatibleVersions = mutableMapOf<Int, SdkVersionSupport>()
			supportMap.forEach { (version, support) ->
				if (support.getAdapterStatus() == AdapterStatus.COMPLETE) {
					compatibleVersions[version] = support
				}
			}
			if (compatibleVersions.isEmpty()) {
				// When there is no COMPLETE entry, the entry with the highest SDK version code
				// supplies the mismatch info; an empty map yields none.
				val mismatchInfo = supportMap.lastEntry()?.value?.getAdapterMismatchInfo()
				mismatchInfo?.let { adapterMismatch[sdk] = it }
			}
		}
		mismatchListener?.onAdapterMismatchDone(adapterMismatch)
		// The listener is one-shot: it is cleared after each notification, so a later parse
		// reports to nobody until a new listener is set.
		mismatchListener = null

		return adapterMismatch
	}

	private fun reset() {
		mismatchListener = null
		nativeAdSupport = null
		// Collected versions stay empty until collectSdkVersions runs again.
		sdkVersions.clear()
	}
}
