package technology.cariad.cat.remoteparkassist.plugin.internal.compose.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Collects this flow with lifecycle awareness; a null flow yields a state holding [initial].
 */
@Composable
internal fun <T> Flow<T>?.collectAsStateWithLifecycle(initial: T): State<T> =
    (this ?: flowOf(initial))
        .collectAsStateWithLifecycle(initialValue = initial)
