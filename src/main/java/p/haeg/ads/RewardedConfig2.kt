/*
 * Builds an AdNetworkConfig2 from the rewarded section, using the key "rewarded".
 */
package p.haeg.ads

import org.json.JSONObject

class RewardedConfig2(config: JSONObject) : AdNetworkConfig2(config, "rewarded")
