package uk.co.obtenix.mybentley.navigation.mydestinations.data.model

import technology.cariad.cat.rhmi.mydestinations.MyDestination

/**
 * Abstract Destination implementation providing minimal attributes for consistent use when
 * sorting/displaying/passing-around different [GoogleDestination].
 *
 * @property rowId Database Id if appropriate.
 */
sealed class Destination(
    open var rowId: Long? = null,
    override val type: MyDestination.Type,
) : MyDestination {
    /**
     * Public id for Destination, built from the type's id prefix and the [rowId].
     */
    final override val id: String
        get() = "${type.idPrefix}_${rowId}"

    /**
     * True once the data behind this destination is available.
     */
    abstract val isResolved: Boolean
}
