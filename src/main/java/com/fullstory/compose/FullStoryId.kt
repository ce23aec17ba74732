/*
 * Modifier element whose _fsGetId returns the single string passed at construction.
 */
package com.fullstory.compose

import com.fullstory.instrumentation.frameworks.compose.FSId

/** @exclude */
class FullStoryId(id: String) : FullStorySingleValue(id), FSId {
    override fun _fsGetId(): String {
        return value
    }
}
