/*
 * Snapshot of analytics consent and enabled flag for the settings screen.
 */
package uk.co.obtenix.mybentley.settings.analytics.ui

import uk.co.obtenix.mybentley.analytics.AnalyticsConsentState

data class AnalyticsDetailsUiState(
    val analyticsConsentState: AnalyticsConsentState,
    val isAnalyticsEnabled: Boolean
)
