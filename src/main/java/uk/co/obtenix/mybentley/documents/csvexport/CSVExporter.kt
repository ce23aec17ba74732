/*
 * Writes a CSVExportData to a fresh file in a cache subdirectory, then opens a share chooser for
 * it. exportAndShare first deletes any earlier file of the same name and creates a new one. It
 * then writes the rows through CSVFileWriter and shares a FileProvider URI as text/csv. Failures
 * are logged and, when a UIPresenting is given, shown as an error banner.
 */
package uk.co.obtenix.mybentley.documents.csvexport

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.errorhandling.UnknownAppError
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.startShareChooser

/**
 * CSV export functionality contained in a singleton object
 */
object CSVExporter {
    
    fun exportAndShare(
        context: Context,
        fileName: String,
        exportData: CSVExportData,
        uiPresenting: UIPresenting?,
    ) {
        // The directory is context.cacheDir/cache, the same subdirectory the PDF viewer writes
        // into.
        val exportDirectory = getExportDirectory(context)
        val exportedCSVFile = File(exportDirectory, fileName)

        try {
            // Deleting first matters because createFile treats createNewFile returning false, as
            // it does for an existing file, as an error.
            deleteExisting(exportedCSVFile)
            createFile(exportedCSVFile)
            writeCsvFile(context, exportData, exportedCSVFile)
        } catch (e: IOException) {
            L.logWarn { exportIoErrorMessage(e) }
            showErrorBanner(uiPresenting)
            return
        }

        try {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority; the outer catch turns that into a log entry and
            // banner.
            val fileUri =
                FileProvider.getUriForFile(context.applicationContext, "uk.co.obtenix.mybentley.provider", exportedCSVFile)

            val share = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, fileUri)
                type = "text/csv"
                flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            try {
                startShareChooser(context, share)
            } catch (e: ActivityNotFoundException) {
                L.logWarn { exportActivityErrorMessage(e) }
                showErrorBanner(uiPresenting)
            }
        } catch (e: IllegalArgumentException) {
            L.logWarn { exportArgumentErrorMessage(e) }
            showErrorBanner(uiPresenting)
        }
    }

    private fun getExportDirectory(context: Context): File {
        val cacheDir = "cache"
        val rootFileDirectory = context.cacheDir
        val exportDirectory = File(rootFileDirectory, cacheDir)
        // The result of mkdir is ignored; it is false when the directory already exists.
        exportDirectory.mkdir()
        return exportDirectory
    }

    private fun deleteExisting(exportedCSVFile: File) {
        if (exportedCSVFile.exists()) {
            // File.delete returns a Boolean; takeIf turns false into null so the elvis throws
            // IOException.
            exportedCSVFile.delete().takeIf { it } ?: throw IOException(
                "The existing CSV file to export could not be deleted!",
            )
        }
    }

    private fun createFile(exportedCSVFile: File) {
        // createNewFile can also throw IOException itself; both paths reach the catch in
        // exportAndShare.
        exportedCSVFile.createNewFile().takeIf { it } ?: throw IOException(
            "The CSV file to export could not be created!",
        )
    }

    private fun writeCsvFile(context: Context, exportData: CSVExportData, exportedCSVFile: File) {
        // The writer is created outside the try, so a failure opening the file propagates to the
        // IOException catch in exportAndShare.
        val csvWriter = CSVFileWriter(exportedCSVFile)
        // Headers go first, then one row per item in getItems order; an IOException while writing
        // is logged here and rethrown, and finally still flushes and closes.
        try {
            csvWriter.writeLine(exportData.getHeaders())
            exportData.getItems().forEach { item -> csvWriter.writeLine(item.getRow(context)) }
        } catch (e: IOException) {
            L.logError { writeLinesErrorMessage(e) }
            throw e
        } finally {
            csvWriter.flush()
            csvWriter.close()
        }
    }

    private fun showErrorBanner(uiPresenting: UIPresenting?) {
        // With no presenter, only the log entry records the failure.
        if (uiPresenting != null) {
            uiPresenting.presentSdkError(R.string.csv_export_error.getStringWithArgs(), UnknownAppError)
        }
    }

    private fun exportActivityErrorMessage(e: ActivityNotFoundException) =
        "exportEntriesAsCSV(): The CSV file to export could not be exported! ${e.message}"

    private fun exportArgumentErrorMessage(e: IllegalArgumentException) =
        "exportEntriesAsCSV(): The CSV file to export could not be exported! ${e.message}"

    private fun exportIoErrorMessage(e: IOException) =
        "exportEntriesAsCSV(): The CSV file to export could not be exported! ${e.message}"
    private fun writeLinesErrorMessage(e: IOException) =
        "writeLinesToFile(): The CSV file to export could not be exported! ${e.message}"
}
