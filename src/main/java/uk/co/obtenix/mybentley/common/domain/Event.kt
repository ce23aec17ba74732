package uk.co.obtenix.mybentley.common.domain

/**
 * Base of all events; deduplicationID is null unless an implementation overrides it.
 */
interface Event {
    val deduplicationID: String?
        get() = null
}
