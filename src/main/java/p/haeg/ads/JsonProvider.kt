/*
 * Exposes a parsed JSON object; BlockListConfigService returns its whole cached config through it.
 */
package p.haeg.ads

import org.json.JSONObject

interface JsonProvider {
    fun getJson(): JSONObject
}
