package p.haeg.ads

import org.json.JSONObject

/**
 * AdColony banner network config, read from the "banner" section.
 */
class AdConfig2(config: JSONObject?) : AdNetworkConfig2(config, "banner")
