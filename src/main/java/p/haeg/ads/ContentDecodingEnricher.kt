package p.haeg.ads

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import p.haeg.ads.DataEnricherField.HTML
import p.haeg.ads.DataEnricherField.TAG

/**
 * Each field is decoded on its own, so TAG and HTML can differ in whether they were Base64.
 */
class ContentDecodingEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params,
            dataEnricherCallback,
            TAG to {
                FileUrlEnricher.rewriteFileUrls(params.tag)
                decodeBase64(params.tag)
            },
            HTML to {
                FileUrlEnricher.rewriteFileUrls(params.html)
                decodeBase64(params.html)
            }
        )
    }

    /**
     * Returns the input unchanged when it is null, empty, not Base64, or fails to decode. Decoded
     * bytes are read as UTF-8.
     */
    private fun decodeBase64(data: String?): String? =
        if (data.isNullOrEmpty() || !CommonUtils.isBase64(data)) {
            data
        } else {
            try {
                String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                // A decode failure is logged and never propagated, so enrichment goes on with the
                // raw value.
                data.also { e.log() }
            }
        }
}
