package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk

/**
 * An entry for an SDK marks it as a version mismatch in the debug table.
 */
class AdapterMismatchInfo(
    val adSdk: AdSdk, // Ad network SDK type
    val adapterVersion: String, // Version of the adapter
    val integratedMibeFenVersion: String, // Integrated MibeFen SDK version
    val mibeFenVersionRange: String // Supported MibeFen SDK version range
)
