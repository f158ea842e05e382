/*
 * Wraps a request's callback so that results pass through dispatchCallback, then sends the request
 * synchronously through the shared scheduler. A callback passed in takes precedence over the
 * request's own, and a null from both means results are dropped.
 */
package p.haeg.ads

fun <T> execute(endPoint: RetryableRequest<T>, callback: LoadCallback<T>?) {
    val callbackToUse = callback ?: endPoint.callback
    endPoint.callback = LoadCallback { result: OperationResult, message: String?, data: T? ->
        dispatchCallback(
            callbackToUse, result, message, data
        )
    }
    AdRequestScheduler.getInstance().sendRequestSync(endPoint)
}

fun <T> dispatchCallback(
    callback: LoadCallback<T>?,
    result: OperationResult,
    message: String?,
    data: T?
) {
    callback?.let {
        it.onResult(result, message, data)
    }
}
