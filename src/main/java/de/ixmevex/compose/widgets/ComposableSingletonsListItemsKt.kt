/*
 * Keeps one shared composable lambda that renders ListItemsContent with no arguments.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas of ListItems.
 */
object ComposableSingletonsListItemsKt {

    val `lambda-1`: @Composable () -> Unit = @Composable {
        ListItemsContent()
    }
}
