/*
 * A single shared map from an id string to a RetainingBundle, letting a bundle outlive the
 * fragment instance that filled it; putBundle overwrites, and nothing here ever removes entries.
 */
package uk.co.obtenix.mybentley.fragment

/** an object for holding [RetainingBundle]s when a fragment destroyed
 * @property retainedBundles a map holding all the [RetainingBundle]s associated with [Fragment]
 */
object RetainingInstanceHolder {
    private val retainedBundles = HashMap<String, RetainingBundle>()

    fun getBundle(uuid: String): RetainingBundle? {
        return retainedBundles[uuid]?.let { it }
    }

    fun putBundle(uuid: String, retainedBundle: RetainingBundle) {
        retainedBundles[uuid] = retainedBundle
    }
}
