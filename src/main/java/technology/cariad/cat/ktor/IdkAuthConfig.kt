/*
 * Configuration whose tokenProvider must be set in installIdkAuth's block; reading it unset
 * throws.
 */
package technology.cariad.cat.ktor

class IdkAuthConfig {
    lateinit var tokenProvider: (suspend () -> String)
}
