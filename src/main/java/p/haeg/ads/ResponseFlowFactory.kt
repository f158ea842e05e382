/*
 * Builds a cold flow that repeats an HTTP request until it succeeds or the request's retries run
 * out, then emits one HttpResult. Each pass increments the retry count, builds a fresh request and
 * runs it through HttpRequestTask, and canRetry decides whether another pass follows.
 */
package p.haeg.ads

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

suspend fun createResponseFlow(endPoint: RetryableRequest<Any>): Flow<HttpResult> {
    return flow {
        var result: HttpResult? = null
        while (true) {
            // The count is incremented before the attempt, so canRetry already counts the current
            // try.
            endPoint.incrementRetry()
            try {
                val httpRequest = endPoint.buildRequest()
                val response = HttpRequestTask(
                    httpRequest,
                    endPoint.getResponseClass()
                ).call()

                if (response != null && response.isSuccess()) {
                    result = HttpResult(
                        rawResponse = response.getBody(),
                        url = httpRequest.url,
                        code = response.getStatusCode(),
                        message = ""
                    )
                    break
                }

                if (!endPoint.canRetry()) {
                    if (response == null) {
                        // Code 10000 marks a missing response rather than an HTTP status.
                        result = HttpResult(
                            url = httpRequest.url,
                            code = 10000,
                            message = "From some reason no Http Response"
                        )
                    } else {
                        result = HttpResult(
                            url = httpRequest.url,
                            code = response.getStatusCode(),
                            message = response.getBody().orEmpty()
                        )
                    }
                    break
                }
            } catch (ex: Exception) {
                // While retries remain, an exception is swallowed and the loop tries again. Once
                // none remain, the exception is rethrown to the flow's collector.
                if (!endPoint.canRetry()) {
                    throw ex
                }
            }
        }
        // The loop ends only by a break after result is set or by a throw, so the flow either
        // emits exactly one value or fails.
        result?.let { emit(it) }
    }
}
