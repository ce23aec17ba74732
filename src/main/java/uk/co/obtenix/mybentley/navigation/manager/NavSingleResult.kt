/*
 * A success that carries the requested value plus the single object the manager returned, which
 * may be null.
 */
package uk.co.obtenix.mybentley.navigation.manager

class NavSingleResult<Type>(manager: POIManager<*>, addValue: Any?, val result: Any?)
    : NavSuccess<Type>(manager, addValue) {

    override fun toString() =
        "NavSuccess NavResult for $value with ${manager::class.java.canonicalName} " +
                "returned $result"
}
