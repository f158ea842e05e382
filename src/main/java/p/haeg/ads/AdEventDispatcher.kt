package p.haeg.ads

import android.app.Activity
import android.webkit.WebView

/**
 * Extracts WebViews from ad objects and reports when none can be found.
 */
object AdEventDispatcher {

    /**
     * This overload takes no result callback, so a no-op stands in for it.
     */
    @JvmStatic
    fun extractWebView(
        reflectionId: AdObjectType,
        from: Any,
        md: Int,
        jsWrapperFlow: AdContainerState,
        adNetworkClass: Class<*>,
        functionName: String
    ) {
        extractWebView(reflectionId, from, md, jsWrapperFlow, adNetworkClass, functionName,
            {})
    }

    /**
     * Looks up the WebView in the given object and hands it to the wrapper flow.
     *
     * @param reflectionId     Identifier of the lookup to run.
     * @param from             Activity or ad object to search.
     * @param md               MD value passed to the lookup.
     * @param jsWrapperFlow    Receives the WebView when it is found.
     * @param adNetworkClass   The class of the ad network, used for error reporting.
     * @param functionName     The name of the function where extraction is happening, used for error reporting.
     * @param extractionResult Called with whether a WebView was found.
     */
    @JvmStatic
    fun extractWebView(
        reflectionId: AdObjectType,
        from: Any,
        md: Int,
        jsWrapperFlow: AdContainerState,
        adNetworkClass: Class<*>,
        functionName: String,
        extractionResult: ((Boolean) -> Unit)) {
        // Taken before the async lookup so the reported duration covers the whole search, up to
        // the callback.
        val startTime = System.currentTimeMillis()
        AdObjectFinder.findAdObjectAsync(
            reflectionId,
            WebView::class.java,
            from,
            md,
            Callback { webView ->
                onWebViewExtracted(
                    extractionResult,
                    jsWrapperFlow,
                    from,
                    md,
                    adNetworkClass,
                    functionName,
                    startTime,
                    webView
                )
            })
    }

    /**
     * Called once per lookup. A null webView means the search found nothing.
     */
    private fun onWebViewExtracted(
        extractionResult: (Boolean) -> Unit,
        jsWrapperFlow: AdContainerState,
        from: Any,
        md: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        startTime: Long,
        webView: WebView?
    ) {
        val endTime = System.currentTimeMillis()
        if (webView != null) {
            // The caller learns the outcome before the WebView is handed to the wrapper flow.
            extractionResult.invoke(true)
            jsWrapperFlow.setWebViewParts(webView)
        } else {
            // A miss is both signalled to the caller and reported with how long the search took.
            extractionResult.invoke(false)
            logMissingWebView(from, md, adNetworkClass, functionName, endTime - startTime)
        }
    }

    @JvmStatic
    fun setEnabled(enable: Boolean) {}

    /**
     * Reports and logs that no WebView could be extracted.
     *
     * @param from           The Activity or ad object that was searched.
     * @param md             MD value that was used for the lookup.
     * @param adNetworkClass The class of the ad network where the error occurred.
     * @param functionName   The name of the function where the error occurred.
     * @param duration       How long the lookup took, in milliseconds.
     */
    @JvmStatic
    fun logMissingWebView(
        from: Any,
        md: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        duration: Long
    ) {
        // The message says whether an Activity or an ad object was searched. Any non-Activity
        // counts as an ad object.
        val obj = if (from is Activity) "Activity" else "Ad object"
        val msg =
            "Can not extract WebView with MD[$md] from $obj for ${adNetworkClass.simpleName} in $functionName and it took "
        // The same text goes to the error reporter under WEBVIEW_MISSING with tag "WV" and to the
        // log, with the duration appended in ms.
        ErrorLogger.log(
            ErrorCategory.WEBVIEW_MISSING,
            "WV",
            msg + " " + duration + "ms"
        )
        Logger2.log(msg + " " + duration + "ms")
    }
}
