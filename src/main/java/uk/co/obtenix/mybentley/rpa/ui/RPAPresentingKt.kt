/*
 * Gives Compose code an `RPAPresenting` that presents through the current `LocalUIPresenting` and
 * launches on the composition's coroutine scope.
 */
package uk.co.obtenix.mybentley.rpa.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting

@Composable
public fun rememberRpaPresenting(): RPAPresenting {
    val presenting = LocalUIPresenting.current
    val context = rememberCoroutineScope().coroutineContext
    // `remember` has no keys, so the object is built once and keeps the first presenter and
    // context it captured.
    return remember {
        object : RPAPresenting, UIPresentingDelegate {
            override val coroutineContext = context
            override val uiPresenting: UIPresenting = presenting
        }
    }
}
