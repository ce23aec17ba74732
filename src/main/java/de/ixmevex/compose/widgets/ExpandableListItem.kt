/*
 * Holds the data for one collapsible entry: a title, an optional description and composable
 * content. The id defaults to the title, and each instance gets its own expanded flag, which
 * starts out false.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class ExpandableListItem(
    val title: String,
    val description: String? = null,
    val content: @Composable () -> Unit = {},
    val id: String = title,
    val isExpanded: MutableState<Boolean> = mutableStateOf(false),
)
