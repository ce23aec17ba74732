/*
 * Calls IdentityKit's resetPassword with the fragment's connector and the default locale's
 * language code.
 */
package uk.co.obtenix.mybentley.profile.reset.ui

import java.util.Locale

import technology.cariad.cat.idk.passwordreset.resetPassword

internal suspend fun ResetPasswordFragment.requestPasswordReset() =
    connector.resetPassword(Locale.getDefault().language)
