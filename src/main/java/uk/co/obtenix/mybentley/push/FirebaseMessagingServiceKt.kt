/*
 * Copies every entry of a string map into a new Bundle as strings.
 */
package uk.co.obtenix.mybentley.push

import android.os.Bundle

fun Map<String, String>.toBundle(): Bundle {

    val bundle = Bundle()
    for (key in keys) {
        bundle.putString(key, get(key))
    }

    return bundle
}
