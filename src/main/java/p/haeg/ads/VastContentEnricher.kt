/*
 * Edits the "ge_vast_content" string inside the request's content JSON, running as a CONTENT task
 * through BaseDataEnricher's enrichWithPairs.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Removes HTMLResource elements from the VAST content of the ad data.
 */
class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    BaseDataEnricher(coroutineDispatcher),
    DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrichWithPairs(
            params,
            dataEnricherCallback,
            AdMarkupType.CONTENT to {
                stripHtmlResource(params.content)
            },
        )
    }

    fun stripHtmlResource(input: JSONObject?): JSONObject? {
        if (input == null) return null
        val original = input.optString("ge_vast_content", "")
        // The lazy .*? stops at the first closing tag, so separate elements are removed one by one
        // and the text between them is kept. Without DOTALL, an element that spans lines is not
        // matched.
        val regex = Regex("<HTMLResource>.*?</HTMLResource>")
        val cleaned = regex.replace(original) { matchedResult ->
            val value = matchedResult.value
            value.replace(value, "")
        }
        // The input object is changed in place and returned. A missing key is written back as the
        // cleaned empty string.
        input.put("ge_vast_content", cleaned)
        return input
    }
}
