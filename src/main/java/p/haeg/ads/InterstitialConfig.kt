/*
 * Passes the given JSON and the name "interstitial" to AdNetworkConfig2.
 */
package p.haeg.ads

import org.json.JSONObject

class InterstitialConfig(obj: JSONObject) : AdNetworkConfig2(obj, "interstitial")
