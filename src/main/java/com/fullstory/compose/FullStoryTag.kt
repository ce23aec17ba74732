/*
 * Modifier element whose _fsGetTag returns the single string passed at construction.
 */
package com.fullstory.compose

import com.fullstory.instrumentation.frameworks.compose.FSTag

/** @exclude */
class FullStoryTag(tag: String) : FullStorySingleValue(tag), FSTag {
    override fun _fsGetTag(): String {
        return value
    }
}
