package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas of BentleyBasicContent.
 */
object ComposableSingletonsBentleyBasicContentKt {

    // Empty content
    val `lambda-1`: @Composable () -> Unit = @Composable { }
}
