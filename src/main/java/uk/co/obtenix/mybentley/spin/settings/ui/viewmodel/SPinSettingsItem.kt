/*
 * Pairs a settings entry's display title with the fragment it opens.
 */
package uk.co.obtenix.mybentley.spin.settings.ui.viewmodel

import androidx.fragment.app.Fragment

data class SPinSettingsItem(val title: String, val fragment: Fragment)
