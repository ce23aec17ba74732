/*
 * The price levels a text search can be limited to; value is the number the service takes in its
 * minprice and maxprice parameters, from 0 (free) to 4 (very expensive).
 */
package technology.cariad.cat.google.places

enum class PriceLevel(val value: Int) {
    FREE(0),
    INEXPENSIVE(1),
    MODERATE(2),
    EXPENSIVE(3),
    VERY_EXPENSIVE(4),
}
