package p.haeg.ads

import android.content.Context
import android.webkit.WebSettings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Fills SdkConstants with what requests carry about the app: the WebView user agent and the app's
 * package as "site".
 */
object SdkInitializer {

    @JvmStatic
    fun initialize(context: Context?, dispatcher: CoroutineDispatcher) {
        // Nothing is set without a context. The application context keeps no activity alive.
        val appContext = context?.applicationContext ?: return
        SdkConstants.INSTANCE.site = appContext.packageName
        // The user agent is read on the given dispatcher. It stays null until that finishes, and
        // stays null if it fails.
        GlobalScope.launch(dispatcher) {
            try {
                SdkConstants.INSTANCE.userAgent = WebSettings.getDefaultUserAgent(appContext)
            } catch (e: Exception) {
                e.log()
            }
        }
    }
}
