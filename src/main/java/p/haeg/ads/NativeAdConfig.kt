/*
 * Builds a BaseJsonConfig from the native section, using the key "native".
 */
package p.haeg.ads

import org.json.JSONObject

class NativeAdConfig(config: JSONObject?) : BaseJsonConfig(config, "native")
