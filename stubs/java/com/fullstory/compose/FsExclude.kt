/*
 * Stand-in for FullStory's Compose exclusion modifier: recording is not rebuilt, so the modifier is
 * handed on unchanged.
 */
package com.fullstory.compose

import androidx.compose.ui.Modifier

fun Modifier.fsExclude(): Modifier = this
