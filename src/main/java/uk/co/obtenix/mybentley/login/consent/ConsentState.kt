package uk.co.obtenix.mybentley.login.consent

/**
 * Represents the state of user consent.
 *
 * The state decides which consent form is shown and how its result is handled.
 */
sealed class ConsentState {
    /** Both legals and login scopes have changed - show legal consent form, then login scope consent form */
    data object LegalsAndLoginScopeChanged : ConsentState()

    /** Only the legal terms have changed - show legal consent form */
    data object LegalsChanged : ConsentState()

    /** Only the login scopes have changed - show login scope consent form */
    data object LoginScopeChanged : ConsentState()

    /** No changes detected - user has already consented to all terms */
    data object AllConsented : ConsentState()
}
