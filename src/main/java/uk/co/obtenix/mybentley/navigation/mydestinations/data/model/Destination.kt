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
     * Public id for Destination, built from the type's id prefix and the [rowId], or for a
     * [PoiSyncDestination], which has no row id, its unique id.
     */
    final override val id: String
        get() = "${type.value}_${(this as? PoiSyncDestination)?.uniqueId ?: rowId}"

    /**
     * True once the data behind this destination is available.
     */
    abstract val isResolved: Boolean

    /**
     * The app's own details of a destination; the in-car app does not read them.
     */
    open val enabled: Boolean get() = false
    open val favourite: Boolean? get() = null
    open val pinned: Boolean get() = false
    open val extras: MutableMap<String, Any?>? get() = null
    open val visited: Boolean? get() = null
    open val distance: Double? get() = null
    open val streetViewUrl: String? get() = null
    open val formattedAddress: String? get() = null

    /**
     * What the in-car app reads, from the details each kind of destination has; a kind without
     * opening hours, rating or image leaves them unset.
     */
    override val name: String get() = title
    override val address: String? get() = formattedAddress
    override val town: String? get() = city
    override val website: String? get() = null
    override val rating: Double? get() = null
    override val showGoogleLogo: Boolean? get() = type == MyDestination.Type.GooglePlace
    override val isOpen: Boolean? get() = null
    override val isAllDay: Boolean? get() = null
    override val openingHoursByDay: Map<MyDestination.Weekday, List<MyDestination.OpeningHour>?>? get() = null
    override val hasImage: Boolean get() = false

    override fun subtitle(): String? = address
}
