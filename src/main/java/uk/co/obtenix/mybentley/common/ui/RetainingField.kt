/*
 * Bundles a key with getter and setter lambdas for one value.
 */
package uk.co.obtenix.mybentley.common.ui

data class RetainingField<T>(
    val key: String,
    val getter: () -> T,
    val setter: (value: T) -> Unit
)
