/*
 * The analytics consent the user gave on the consent screen: limited or extended tracking.
 */
package uk.co.obtenix.mybentley.analytics

enum class AnalyticsConsentState {
    LIMITED,
    EXTENDED,
}
