/*
 * Exposes a ValueBindable to Jetpack Compose as State, so each change triggers recomposition until
 * the composable leaves the composition.
 */
package de.ixmevex.viewbinders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.observe

@Composable
fun <T> ValueBindable<T>.observeAsState(): State<T> {
    // Keyed on the bindable, so a different bindable gets fresh state seeded with its own current
    // value.
    val state = remember(this) { mutableStateOf(value) }
    DisposableEffect(this) {
        val callback = { state.value = value }
        // notify is false; the state is refreshed after registering to pick up any change made since
        // it was seeded.
        observe(notify = false, callback = callback)
        state.value = value
        onDispose {
            removeObserver(callback)
        }
    }
    return state
}
