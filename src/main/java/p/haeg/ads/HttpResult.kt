/*
 * Outcome of a request: URL, status code, message and optional raw body.
 */
package p.haeg.ads

class HttpResult(
    val rawResponse: String? = null, val url: String, val code: Int, val message: String
)
