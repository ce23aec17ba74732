/*
 * Lists the OIDC scopes requested at login for each backend environment.
 */
package uk.co.obtenix.mybentley.login.data

import uk.co.obtenix.mybentley.common.data.BackendEnvironment

object LoginScopes {
    val liveScopes = listOf(
        "openid",
        "address",
        "cars",
        "dealers",
        "mbb",
        "phone",
        "profile",
        "vin",
        "nationality",
    )

    val extraScopes = listOf(
        "nickname",
        "picture",
        "birthdate",
    )

    /**
     * The when is an expression, so it must cover every BackendEnvironment, and a new environment
     * will not compile until it is mapped here.
     */
    fun scopesFor(backendEnvironment: BackendEnvironment) = when(backendEnvironment){
        BackendEnvironment.LIVE -> liveScopes
        BackendEnvironment.APPROVAL, BackendEnvironment.DEV -> liveScopes + extraScopes
    }
}
