/*
 * Stand-in for the Flagsmith feature-flag client (com.flagsmith:flagsmith-kotlin-android-client is
 * not served here): the members the app calls. There is no Flagsmith server to ask, so a fetch
 * answers at once with no flags, and every feature keeps the value the app gives it by default.
 */
package com.flagsmith

import android.content.Context
import com.flagsmith.entities.Flag

class Flagsmith(
    val environmentKey: String,
    val baseUrl: String = "https://edge.api.flagsmith.com/api/v1",
    val context: Context? = null,
) {
    /**
     * Hands the flags of the environment (for the identity, if one is given) to result.
     */
    fun getFeatureFlags(identity: String? = null, result: (Result<List<Flag>>) -> Unit) {
        result(Result.success(emptyList()))
    }
}
