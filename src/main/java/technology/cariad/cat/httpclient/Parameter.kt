/*
 * Pairs a field name with an optional value; a null value is allowed.
 */
package technology.cariad.cat.httpclient

data class Parameter(
    val field: String,
    val value: String?
)
