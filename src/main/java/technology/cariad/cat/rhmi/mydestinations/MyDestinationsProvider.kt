/*
 * Supplies destinations by id or as a list, and emits itself on changes.
 */
package technology.cariad.cat.rhmi.mydestinations

import kotlinx.coroutines.flow.SharedFlow

interface MyDestinationsProvider {

    val changes: SharedFlow<MyDestinationsProvider>

    fun getDestination(id: String): MyDestination?

    val destinations: List<MyDestination>
}
