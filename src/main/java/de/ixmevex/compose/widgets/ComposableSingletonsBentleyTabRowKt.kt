/*
 * Keeps one shared composable lambda whose only content is a BentleyDivider.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas of BentleyTabRow.
 */
object ComposableSingletonsBentleyTabRowKt {

    val `lambda-1`: @Composable () -> Unit = @Composable {
        Divider()
    }
}
