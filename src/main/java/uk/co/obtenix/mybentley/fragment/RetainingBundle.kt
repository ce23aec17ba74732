/*
 * A string-keyed HashMap of non-null objects held in memory; putObject overwrites an existing key
 * and getObject returns null for a missing one.
 */
package uk.co.obtenix.mybentley.fragment

/**
 * An object that can retain data across multiple lifecycles.
 *
 * @property values The map to save the objects to.
 */
class RetainingBundle {
    private val values = HashMap<String, Any>()

    fun getObject(name: String): Any? {
        return values[name]
    }

    fun putObject(name: String, objectToRetain: Any) {
        values[name] = objectToRetain
    }
}
