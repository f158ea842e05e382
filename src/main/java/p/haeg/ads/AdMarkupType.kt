/*
 * Lists the three kinds of ad markup: tag, HTML and content.
 */
package p.haeg.ads

enum class AdMarkupType {
    TAG,
    HTML,
    CONTENT
}
