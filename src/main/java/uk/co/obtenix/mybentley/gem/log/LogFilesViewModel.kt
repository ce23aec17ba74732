/*
 * Lists the files in the app's log directory as selectable, searchable LogFile entries, and
 * deletes them from disk. loadLogFiles builds the entries off the main thread and hands them to
 * filterViewModel. Every later delete or select-all acts on filterViewModel.filteredItems, which
 * holds the entries the current query leaves visible. Read failures are logged and shown as
 * banners in the debug settings group, and are not thrown.
 */
package uk.co.obtenix.mybentley.gem.log

import android.text.format.Formatter
import de.ixmevex.bentleyui.components.BannerGroup
import java.io.File
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListViewModel
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.FilterViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.errorhandling.LogFilesError
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.AppDateUtils
import uk.co.obtenix.mybentley.util.kotlin.fromEpochMillis

class LogFilesViewModel : AndroidViewModel(), FilterListViewModel<LogFile> {
    /**
     * A file matches when its name contains the query ignoring case, or when its formatted start
     * time contains the query with exact case.
     */
    override val filterViewModel = FilterViewModel<LogFile> { item, query ->
        item.name.contains(query, ignoreCase = true) ||
                item.start.contains(query)
    }
    private val dateFormat = AppDateUtils.TimeFormat.NUMERICAL_DATE_MONTH_YEAR_HOUR_MINUTE_SECOND

    /**
     * index counts within the visible filtered list, not within all loaded items; all loaded
     * items, minus the entry, become the new full item set.
     */
    fun deleteLogFile(index: Int) {
        val current = filterViewModel.allItems.toMutableList()
        val entryToDelete = filterViewModel.filteredItems.value[index]
        val fileToDelete = entryToDelete.file
        fileToDelete.delete()
        current.remove(entryToDelete)
        filterViewModel.allItems = (current)
    }

    fun deleteSelectedLogFiles() {
        val current = filterViewModel.allItems.toMutableList()
        val selected = filterViewModel.filteredItems.value
        val toRemove = mutableListOf<LogFile>()

        // Only visible entries are checked, so a selected file hidden by the current query is not
        // deleted.
        selected.forEach {
            if (it.isSelected.value) {
                it.file.delete()
                toRemove.add(it)
            }
        }

        toRemove.forEach {
            current.remove(it)
        }
        filterViewModel.allItems = (current)
    }

    /**
     * Changes only the entries the current query leaves visible.
     */
    fun selectAll(selectionState : Boolean) {
        filterViewModel.filteredItems.value.forEach { logFile ->
            logFile.isSelected.value = selectionState
        }
    }

    /**
     * Reads the third underscore-separated part of the name as yyyyMMdd-HHmmss and reshapes it to
     * yyyy-MM-dd HH:mm:ss; anything after the six time digits, such as an extension, is ignored. A
     * name with fewer parts or no hyphen there throws, and loadLogFiles catches it.
     */
    private fun parseTimestamp(file: File): OffsetDateTime {
        val parts = file.name.split("_")
        val dateParts = parts[2].split("-")

        // Format: yyyyMMdd-HHmmss
        val dateTime = dateParts[0]
        val timePart = dateParts[1]
        val dateStr = dateTime.substring(0..3) + "-" + dateTime.substring(4..5) + "-" + dateTime.substring(6..7)
        val timeStr = timePart.substring(0..1) + ":" + timePart.substring(2..3) + ":" + timePart.substring(4..5)
        // The parsed wall-clock time gets the offset AppDateUtils returns; the name itself carries
        // no offset.
        val zoneOffset = AppDateUtils.zoneOffset()
        return OffsetDateTime.of(LocalDateTime.parse("$dateStr $timeStr", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), zoneOffset)
    }

    suspend fun loadLogFiles() : Any? = withContext(Dispatchers.IO) {
        val dir = logFolder
        if (dir.exists()) {
            try {
                // Files are ordered newest-modified first; start comes from the name, end from the
                // last-modified time, and a null listFiles result gives an empty list.
                filterViewModel.allItems = (dir.listFiles()?.sortedByDescending { it.lastModified() }?.map { file ->
                    val name = file.nameWithoutExtension
                    val start = AppDateUtils.formatDateTime(parseTimestamp(file), dateFormat)
                    val end = AppDateUtils.formatDateTime(file.lastModified().fromEpochMillis(), dateFormat)
                    val size = Formatter.formatFileSize(ApplicationContextProvider.applicationContext, file.length())

                    LogFile(
                        name = name,
                        start = start,
                        end = end,
                        size = size,
                        file = file
                    )
                } ?: emptyList())
            } catch (sdkException: Exception) {
                // One unparsable name aborts the whole map, so no items are set for that load.
                L.logError(sdkException) { "loadLogFiles(): error while reading logFolder" }
                val error = LogFilesError.ExceptionOccurred(sdkException)
                BannerNotification.presentSdkError(
                    title = "Log directory not readable",
                    error = error,
                    group = BannerGroup.DEBUG_SETTINGS_CATALOG
                )
            }
        }
        else {
            BannerNotification.presentError(
                title = "Log directory missing",
                message = "Log directory is not properly set up.",
                group = BannerGroup.DEBUG_SETTINGS_CATALOG
            )
        }
    }

    private val logFolder get() = File(BentleyApplication.getLogDirectory(ApplicationContextProvider.applicationContext))
}
