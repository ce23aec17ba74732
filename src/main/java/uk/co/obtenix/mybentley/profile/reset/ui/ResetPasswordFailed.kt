/*
 * Sets the fragment's password-reset state to ERROR when given an IdentityKit error.
 */
package uk.co.obtenix.mybentley.profile.reset.ui

import technology.cariad.cat.idk.IdentityKit

internal suspend fun ResetPasswordFragment.resetPasswordFailed(error: IdentityKit.Error) {
    resetPasswordState().value = ResetPasswordFragment.ResetPasswordState.ERROR
}
