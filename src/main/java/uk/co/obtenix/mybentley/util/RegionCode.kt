/*
 * The market regions the app serves, each with the code that names it in the market country
 * list (assets/marketcountries.json). A region of a single country carries that country's code.
 */
package uk.co.obtenix.mybentley.util

enum class RegionCode(val code: String, val countryCode: String = code) {
    EUROPE("EU"),
    NORTH_AMERICA("NA"),
    REST_OF_WORLD("ROW"),
    MY27("MY27"),
    CHINA("CN"),
    SOUTH_KOREA("KR"),
    ;

    companion object {
        fun all(): List<RegionCode> = entries
    }
}
