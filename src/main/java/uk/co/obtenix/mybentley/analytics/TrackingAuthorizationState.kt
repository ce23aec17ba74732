/*
 * What the user allows analytics to track: nothing decided yet, limited or extended tracking,
 * or none at all. AnalyticsManager derives it from the stored consent and hands it to every sink.
 */
package uk.co.obtenix.mybentley.analytics

enum class TrackingAuthorizationState {
    UNDETERMINED,
    AUTHORIZED_LIMITED,
    AUTHORIZED_EXTENDED,
    DENIED,
}
