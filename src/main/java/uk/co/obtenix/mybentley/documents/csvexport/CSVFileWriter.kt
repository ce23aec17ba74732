/*
 * Formats a list of strings as one comma-separated line and writes it through the inherited
 * FileWriter.
 */
package uk.co.obtenix.mybentley.documents.csvexport

import java.io.File
import java.io.FileWriter

/**
 * Writes CSV lines to a file, one list of elements per line
 */
class CSVFileWriter(exportFile: File) : FileWriter(exportFile) {
    companion object {
        private const val BUFFER_SIZE = 128
    }

    /**
     * Elements are joined with commas and the line ends in CRLF, e.g. [a, b, c] writes a,b,c\r\n;
     * an empty list writes only \r\n.
     */
    fun writeLine(lineElements: List<String>) {
        val stringBuilder = StringBuilder(BUFFER_SIZE)
        lineElements.forEachIndexed { index, entry ->
            stringBuilder.append(escapeField(entry))
            if (index != lineElements.lastIndex) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("\r\n")
        write(stringBuilder.toString())
    }

    private fun escapeField(entry: String): String =
        if (entry.any { it == ',' || it == '"' || it == '\r' || it == '\n' }) {
            "\"" + entry.replace("\"", "\"\"") + "\""
        } else {
            entry
        }
}
