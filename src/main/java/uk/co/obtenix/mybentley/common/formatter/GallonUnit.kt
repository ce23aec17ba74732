/*
 * The gallon that imperial fuel consumptions are given in: the UK or the US gallon.
 */
package uk.co.obtenix.mybentley.common.formatter

enum class GallonUnit {
    UK_GALLON,
    US_GALLON,
}
