/*
 * Sets the fragment's password-reset state value to SUCCESS.
 */
package uk.co.obtenix.mybentley.profile.reset.ui

internal suspend fun ResetPasswordFragment.resetPasswordSucceeded() {
    resetPasswordState().value = ResetPasswordFragment.ResetPasswordState.SUCCESS
}
