/*
 * Content management failures; the feature flag loading case keeps an optional message.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class CMSError: AppError() {
    class FeatureFlagLoadingFailed(val message: String?) : CMSError()
}
