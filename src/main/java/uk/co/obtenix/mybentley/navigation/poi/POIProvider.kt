/*
 * Where a point of interest comes from. Google places carry the provider's logo (shown beside a
 * search result or in its category header, as Google's terms ask); external points carry none.
 */
package uk.co.obtenix.mybentley.navigation.poi

import androidx.annotation.DrawableRes
import uk.co.obtenix.mybentley.R

enum class POIProvider(@DrawableRes val imageResource: Int?) {
    GOOGLE(R.drawable.ic_powered_by_google),
    EXTERNAL(null)
}
