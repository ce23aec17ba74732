/*
 * The stage of the content management system the app reads its dynamic configuration from.
 */
package uk.co.obtenix.mybentley.common.data

enum class CMSEnvironment {
    LIVE,
    SANDBOX,
}
