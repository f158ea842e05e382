/*
 * Rewrites local file URLs in the TAG and HTML markup of an ad request, giving the base enricher
 * one producer per markup type; the decoding enricher reuses the companion function.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import p.haeg.ads.AdMarkupType.HTML
import p.haeg.ads.AdMarkupType.TAG

class FileUrlEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params,
            dataEnricherCallback,
            TAG to { rewriteFileUrls(params.tag) },
            HTML to { rewriteFileUrls(params.html) },
        )
    }

    companion object {

        // Replaces the file:/// scheme of local file paths with mobile-sdk-file://
        fun rewriteFileUrls(input: String?): String? {
            if (input == null) return null

            val pattern = """file:///[\w\d./_-]+\.""".toRegex()
            return input.replace(pattern, FileUrlReplacer)
        }

        private object FileUrlReplacer : (MatchResult) -> CharSequence {
            override fun invoke(matchResult: MatchResult): CharSequence {
                return matchResult.value.replace("file:///", "mobile-sdk-file://")
            }
        }
    }
}
