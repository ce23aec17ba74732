package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas of ExpandableListItems.
 */
object ComposableSingletonsExpandableListItemsKt {

    // Empty content
    val `lambda-1`: @Composable () -> Unit = @Composable { }
}
