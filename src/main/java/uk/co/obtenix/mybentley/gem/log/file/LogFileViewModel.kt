/*
 * Reads one log file into lines tagged with a LogLevel and narrows them by text and minimum level
 * for display. loadLines must run first: it fills allLines, the unfiltered source, and seeds
 * filteredLines with every line. applyFilter then rebuilds filteredLines from allLines using
 * searchQuery and minLevel.
 */
package uk.co.obtenix.mybentley.gem.log.file

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import java.util.Scanner
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.gem.log.LogFile
import uk.co.obtenix.mybentley.logging.LogLevel

class LogFileViewModel(val logFile: LogFile) : AndroidViewModel() {
    val minLevel = mutableStateOf(0) // minimum LogLevel value shown
    val searchQuery = mutableStateOf("")
    var filteredLines = mutableStateListOf<Pair<LogLevel, String>>()

    val levelNames = listOf(
        LogLevel.VERBOSE.name,
        LogLevel.DEBUG.name,
        LogLevel.INFO.name,
        LogLevel.WARN.name,
        LogLevel.ERROR.name
    )
    var allLines: List<Pair<LogLevel, String>> = emptyList()

    fun loadLines() {
        val raw = mutableListOf<Pair<LogLevel, String>>()
        // Reads line by line on the calling thread; use closes the scanner even when reading
        // throws.
        Scanner(logFile.file).use { scanner ->
            while (scanner.hasNextLine()) {
                val line = scanner.nextLine()
                val level = parseLevel(line)
                raw.add(level to line)
            }
        }
        allLines = raw.toList()
        filteredLines.addAll(allLines)
    }

    fun applyFilter() {
        filteredLines.clear()
        filteredLines.addAll(
            allLines.filter {
                (it.second.contains(searchQuery.value)) &&
                (it.first.value >= minLevel.value)
            }
        )
    }

    private fun parseLevel(line: String): LogLevel {
        // Markers are tested in this order and the first match wins; a line with none of them
        // counts as VERBOSE.
        return when {
            line.contains(": V [") -> LogLevel.VERBOSE
            line.contains(": D [") -> LogLevel.DEBUG
            line.contains(": I [") -> LogLevel.INFO
            line.contains(": W [") -> LogLevel.WARN
            line.contains(": E [") -> LogLevel.ERROR
            else -> LogLevel.VERBOSE
        }
    }
}
