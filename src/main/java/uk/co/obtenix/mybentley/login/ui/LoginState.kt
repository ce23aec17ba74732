/*
 * Closed set of states a login can be in, from logging in through logout and failure.
 */
package uk.co.obtenix.mybentley.login.ui

sealed class LoginState {
    data object UserLoggingIn : LoginState()
    data object UserLoggedIn : LoginState()
    data object UserLoggingOut : LoginState()
    data object UserLoggedOut : LoginState()
    data object UserLoginFailed : LoginState()
}
