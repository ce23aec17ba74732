/*
 * Gives composables a WakeUpPresenting built from the ambient LocalUIPresenting and a coroutine
 * scope tied to the composition.
 */
package uk.co.obtenix.mybentley.vsr.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlin.coroutines.CoroutineContext
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting

@Composable
fun rememberWakeUpPresenting(): WakeUpPresenting {
    val presenting = LocalUIPresenting.current
    val coroutineScope = rememberCoroutineScope()
    // `remember` has no keys, so the presenting and context captured on first composition are
    // kept; coroutines launched through it are cancelled when the call leaves the composition.
    return remember { RememberedWakeUpPresenting(presenting, coroutineScope.coroutineContext) }
}

private class RememberedWakeUpPresenting(
    override val uiPresenting: UIPresenting,
    override val coroutineContext: CoroutineContext,
) : WakeUpPresenting, UIPresentingDelegate
