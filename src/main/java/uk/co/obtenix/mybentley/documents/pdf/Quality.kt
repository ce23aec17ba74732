/*
 * The render quality of PDF pages: how many bitmap pixels a page gets for each of its points.
 */
package uk.co.obtenix.mybentley.documents.pdf

enum class Quality(val ratio: Int) {
    NORMAL(2),
}
