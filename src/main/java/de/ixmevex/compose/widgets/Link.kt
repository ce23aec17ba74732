/*
 * Holds a link's visible text with a default tag and an optional click listener or URL.
 */
package de.ixmevex.compose.widgets

import androidx.compose.ui.text.LinkInteractionListener

data class Link(
    val linkText: String,
    val tag: String = "clickableText",
    val linkInteractionListener: LinkInteractionListener? = null,
    val linkUrl: String? = null,
)
