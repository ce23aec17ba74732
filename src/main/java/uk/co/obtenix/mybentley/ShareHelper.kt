/*
 * Passes objects between screens by uuid keys, where each stored object can be taken exactly once.
 */
package uk.co.obtenix.mybentley

import java.util.UUID

object ShareHelper {

    private val viewModels: MutableMap<String, Any> = mutableMapOf()

    /** Gives a new uuid to the viewModel and puts it in a map of generated uuids and viewModels */
    fun store(viewModel: Any): String {
        val uuid = UUID.randomUUID().toString()
        viewModels[uuid] = viewModel
        return uuid
    }

    /** Returns the viewModel corresponding to the given uuid, and removes its entry in the map */
    fun takeViewModel(uuid: String): Any? {
        val value = viewModels[uuid]
        // Removing on read means a second take with the same uuid returns null.
        viewModels.remove(uuid)
        return value
    }
}
