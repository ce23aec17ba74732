/*
 * Holds the image resource, title and description for one pager page.
 */
package uk.co.obtenix.mybentley.whatsnew.data.model

import androidx.annotation.DrawableRes

data class WhatsNewItem(
    @DrawableRes
    val drawable: Int,
    val title: String,
    val description: String
)
