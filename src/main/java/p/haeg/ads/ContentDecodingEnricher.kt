/*
 * Supplies the base enricher with one producer each for TAG and HTML markup. Each producer
 * rewrites file URLs, then decodes the result from Base64 as UTF-8 when it looks like Base64, and
 * otherwise returns it as is.
 */
package p.haeg.ads

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import p.haeg.ads.AdMarkupType.HTML
import p.haeg.ads.AdMarkupType.TAG

class ContentDecodingEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params,
            dataEnricherCallback,
            TAG to {
                decodeBase64(FileUrlEnricher.rewriteFileUrls(params.tag))
            },
            HTML to {
                decodeBase64(FileUrlEnricher.rewriteFileUrls(params.html))
            }
        )
    }

    private fun decodeBase64(data: String?): String? =
        if (data.isNullOrEmpty() || !CommonUtils.isBase64(data)) {
            data
        } else {
            try {
                String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                // A failed decode is logged, and the rewritten input is returned instead of the
                // exception propagating.
                data.also { e.log() }
            }
        }
}
