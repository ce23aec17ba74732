/*
 * Keeps the ActivityNotFoundException from a failed activity launch, using AppError's default
 * context.
 */
package uk.co.obtenix.mybentley.errorhandling

import android.content.ActivityNotFoundException

class NoSuchActivityError(val exception: ActivityNotFoundException) : AppError()
