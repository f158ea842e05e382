/*
 * Builds a fixed-width text table of integrated ad adapters and logs it, one row per network,
 * showing the adapter version, the supported SDK range and the mismatch status. printDebugTable
 * walks the adapters in TreeMap key order. For each one it looks up the support range for the
 * current SDK version through getSdkVersionSupport. appendCentered and appendSpaces pad each cell
 * so the column bars line up.
 */
package p.haeg.ads

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.configuration.model.SdkVersionSupport
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import java.util.TreeMap

fun printDebugTable(
    integratedAdapters: TreeMap<AdSdk, String>,
    adapterCompatibleInfo: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
    adapterMismatchInfoMap: Map<AdSdk, AdapterMismatchInfo>,
    needToPrint: Boolean
) {
    if (needToPrint && !AdapterVersionManager.isConfigUnavailable()) {

        var stringToPrint = StringBuilder()
        val networkTableLength = 20
        val adapterVersionTableLength = 21
        val supportedRangeTableLength = 32
        val statusTableLength = 23
        // The parsed SDK version code is the key looked up in each adapter's TreeMap of support
        // ranges.
        val sdkVersion = AdUtils2.parseVersionCode(SdkConstants.SDK_VERSION).toInt()

        stringToPrint.append(
            " \n                  \n" + "                     +--------------------------------------------------------------------+\n" + "                     |##########             AD NETWORKS DEBUGGER               ##########|\n" + "                     |##########                    MIBEFEN                    ##########|\n" + "                     |##########                SDK Version - 2.10.0             ##########|\n" + "                     |########## API KEY - " + MibeFen.getAHSdkConfiguration()?.apiKey + " ##########|\n" + "                     +--------------------------------------------------------------------+\n" + "     +---------------------------------------------------------------------------------------------------+\n" + "     |      NETWORKS      |   Adapter Version   |   Adapter Supported Versions   |        Status         |\n" + "     -----------------------------------------------------------------------------------------------------"
        )


        for (entry in integratedAdapters) {

            val adapterVersion = entry.value
            stringToPrint.append("\n     |")
            appendCentered(
                entry.key.displayName.uppercase(),
                networkTableLength,
                stringToPrint
            )
            appendCentered(adapterVersion, adapterVersionTableLength, stringToPrint)

            val versionSupported = getSdkVersionSupport(
                adapterCompatibleInfo, entry.key, sdkVersion
            )

            // An adapter with no support info keeps its name and version cells but gets no range
            // or status cell, so its row ends after the version column.
            if (versionSupported == null) continue

            appendCentered(
                versionSupported.minVersion + " - " + versionSupported.maxVersion,
                supportedRangeTableLength,
                stringToPrint
            )

            // The status comes only from the adapter's presence in the mismatch map; no versions
            // are compared here.
            if (adapterMismatchInfoMap.containsKey(entry.key)) {
                appendCentered(
                    AdapterStatus.VERSION_MISMATCH.name.lowercase(),
                    statusTableLength,
                    stringToPrint
                )
            } else {
                appendCentered(
                    AdapterStatus.COMPLETE.name.lowercase(),
                    statusTableLength,
                    stringToPrint
                )
            }
        }

        stringToPrint.append("\n     +---------------------------------------------------------------------------------------------------+\n  ")

        Logger2.log(stringToPrint.toString())
    }
}

fun getSdkVersionSupport(
    adapterCompatibleInfo: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
    adSdk: AdSdk,
    searchSdkVersion: Int
): SdkVersionSupport? {
    if (!adapterCompatibleInfo.containsKey(adSdk)) {
        return null
    }

    // An exact match on the SDK version wins; otherwise the range with the nearest lower key is
    // used.
    if (adapterCompatibleInfo[adSdk]?.containsKey(searchSdkVersion) == true) {
        return adapterCompatibleInfo[adSdk]?.get(searchSdkVersion)

    } else {
        // Seeding with the lowest entry means that a version below every key still gets the first
        // range.
        var sdkVersionsFromApiToIntegrated = adapterCompatibleInfo[adSdk]?.firstEntry()?.value

        // Keys are visited in ascending order. With keys 100, 200 and 300, searching 250 returns
        // the 200 range. Searching 50 returns the seeded 100 range. Searching 400 finishes the
        // loop holding the 300 range.
        adapterCompatibleInfo[adSdk]?.forEach { entry ->
            if (entry.key > searchSdkVersion) {
                return sdkVersionsFromApiToIntegrated
            }
            sdkVersionsFromApiToIntegrated = entry.value
        }

        return sdkVersionsFromApiToIntegrated
    }
}

fun appendCentered(
    tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder
) {
    // Each cell ends up tableItemLength characters wide plus the bar. For a 5-character item in
    // width 20, the padding is 15/2-1=6, which writes 7 spaces, the item, 6 spaces, the single
    // space, and 1 extra space for the odd difference, for 20 in all. When the item leaves no room
    // for padding, no spaces are added and the cell grows.
    val tableItemStringPaddingSides = (tableItemLength - tableItem.length) / 2 - 1
    appendSpaces(stringBuilder, tableItemStringPaddingSides)
    stringBuilder.append(tableItem)
    appendSpaces(stringBuilder, tableItemStringPaddingSides - 1)
    stringBuilder.append(" ")

    if ((tableItemLength - tableItem.length) % 2 != 0) stringBuilder.append(
        " "
    )

    stringBuilder.append("|")
}

fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
    if (count >= 0) {
        // The range 0..count is inclusive, so count+1 spaces are written; a negative count writes
        // none.
        for (i in 0..count) {
            stringBuilder.append(" ")
        }
    }
}
