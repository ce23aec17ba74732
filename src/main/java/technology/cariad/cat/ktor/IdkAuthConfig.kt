/*
 * Configuration whose tokenProvider must be set in the idk block; reading it unset
 * throws.
 */
package technology.cariad.cat.ktor

class IdkAuthConfig {
    lateinit var tokenProvider: (suspend () -> String)
}
