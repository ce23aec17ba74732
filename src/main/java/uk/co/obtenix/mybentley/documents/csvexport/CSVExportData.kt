/*
 * Supplies the header row and the item rows that CSVExporter writes.
 */
package uk.co.obtenix.mybentley.documents.csvexport

interface CSVExportData {
    fun getHeaders(): List<String>
    fun getItems(): List<CSVExportItem>
}
