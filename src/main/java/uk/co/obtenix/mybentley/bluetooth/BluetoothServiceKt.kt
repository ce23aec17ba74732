/*
 * Wraps a GenX SDK error in the app's WrappedFWError.GenXError type.
 */
package uk.co.obtenix.mybentley.bluetooth

import technology.cariad.cat.genx.GenXError

import uk.co.obtenix.mybentley.errorhandling.WrappedFWError

fun GenXError.asAppError(): WrappedFWError.GenXError {
    return WrappedFWError.GenXError(this)
}
