/*
 * Builds text with links: each placeholder in the text takes the text of the next link, the suffix
 * is appended, and each link's text becomes a link that calls its listener or opens its URL.
 */
package de.ixmevex.compose.widgets

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString

fun buildAnnotatedStringWithLinks(
    text: String,
    links: List<Link>,
    placeholder: String? = null,
    suffix: String = "",
): AnnotatedString {
    var plain = text
    if (placeholder != null) {
        links.forEach { plain = plain.replaceFirst(placeholder, it.linkText) }
    }
    plain += suffix
    return buildAnnotatedString {
        append(plain)
        var from = 0
        links.forEach { link ->
            val start = plain.indexOf(link.linkText, from)
            if (start >= 0) {
                val end = start + link.linkText.length
                if (link.linkUrl != null) {
                    addLink(LinkAnnotation.Url(link.linkUrl, linkInteractionListener = link.linkInteractionListener), start, end)
                } else {
                    addLink(LinkAnnotation.Clickable(link.tag, linkInteractionListener = link.linkInteractionListener), start, end)
                }
                from = end
            }
        }
    }
}

fun String.toClickableText(links: List<Link>, placeholder: String? = null): AnnotatedString =
    buildAnnotatedStringWithLinks(this, links, placeholder)
