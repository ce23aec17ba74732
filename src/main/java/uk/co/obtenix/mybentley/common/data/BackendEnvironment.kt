/*
 * The stage of the real backend the app talks to.
 */
package uk.co.obtenix.mybentley.common.data

enum class BackendEnvironment {
    LIVE,
    APPROVAL,
    DEV,
}
