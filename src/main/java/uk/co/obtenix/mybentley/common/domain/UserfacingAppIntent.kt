/*
 * Pairs an AppIntent with a display label and a drawable id that defaults to 0.
 */
package uk.co.obtenix.mybentley.common.domain

import androidx.annotation.DrawableRes

data class UserfacingAppIntent(val label: String, val appIntent: AppIntent, @DrawableRes val icon: Int = 0)
