/*
 * Stateless helpers: a Base64 shape check, a cookie manager probe, a population standard deviation
 * and a coroutine exception handler that logs.
 */
package p.haeg.ads

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt

object CommonUtils {
	fun isBase64(data: String?): Boolean {
		val base64Regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
		// The length must be a multiple of 4 and '=' padding may appear only in the last group, so
		// "QUI=" passes and "QU=I" fails.
		return !(data == null || data.length % 4 != 0 || !Regex(base64Regex).matches(data))
	}

	fun hasCookieManager(): Boolean {
		// Any throwable from getInstance yields false instead of propagating.
		return runCatching { CookieManager.getInstance() }.isSuccess
	}

	fun calculateStdDev(listOfNumbers: List<Long>): Long {
		if (listOfNumbers.isEmpty()) return 0
		// Population form divided by n and truncated to Long: for 2,4,4,4,5,5,7,9 the mean is 5,
		// the variance 4 and the result 2.
		val avg: Double = listOfNumbers.sum().toDouble() / listOfNumbers.size
		return listOfNumbers
			.asSequence()
			.map { (it.toDouble() - avg) * (it.toDouble() - avg) }
			.average()
			.let { sqrt(it) }
			.toLong()
	}

	/**
	 * Keyed by CoroutineExceptionHandler.Key so it can be added to a coroutine context; uncaught
	 * exceptions are logged, not rethrown.
	 */
	val coroutineExceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
		override fun handleException(context: CoroutineContext, exception: Throwable) {
			Logger2.log(exception)
		}
	}
}
