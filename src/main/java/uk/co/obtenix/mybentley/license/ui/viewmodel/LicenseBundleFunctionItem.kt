/*
 * One function of a licence bundle, listed by name on the bundle's details screen.
 */
package uk.co.obtenix.mybentley.license.ui.viewmodel

data class LicenseBundleFunctionItem(val name: String)
