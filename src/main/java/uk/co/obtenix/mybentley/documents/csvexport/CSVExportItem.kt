/*
 * Turns one exported item into a CSV row, using a Context.
 */
package uk.co.obtenix.mybentley.documents.csvexport

import android.content.Context

interface CSVExportItem {
    fun getRow(context: Context): List<String>
}
