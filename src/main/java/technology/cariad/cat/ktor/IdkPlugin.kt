/*
 * Applies the caller's block to a new IdkAuthConfig and registers an IdkAuthProvider built from
 * its tokenProvider.
 */
package technology.cariad.cat.ktor

import io.ktor.client.plugins.auth.AuthConfig

fun AuthConfig.idk(block: IdkAuthConfig.() -> Unit) {
    with(IdkAuthConfig().apply(block)) {
        providers.add(
            IdkAuthProvider(
                tokenProvider = tokenProvider
            )
        )
    }
}
