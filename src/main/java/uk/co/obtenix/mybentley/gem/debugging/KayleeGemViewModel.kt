/*
 * Loads the dependency list from the app's Catalyzer.fixed asset and hands it to a filter view
 * model that matches search text against every field. readCatalyzer reads the whole file on the IO
 * dispatcher, drops blank lines and lines starting with '#', parses each remaining line, sorts the
 * results by name and stores them as allItems. An IOException is logged, and in that case
 * allItems is not set.
 */
package uk.co.obtenix.mybentley.gem.debugging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import java.io.BufferedReader
import java.io.IOException
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.FilterListViewModel
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.FilterViewModel
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

/**
 * Assets/Catalyzer.fixed is a text file with a line per dependency.
 * This viewmodel loads the file and parses it into a list of KayleeDependency.
 */
class KayleeGemViewModel : AndroidViewModel(), FilterListViewModel<KayleeDependency> {

    override val filterViewModel = FilterViewModel<KayleeDependency> { dependency, query ->
        dependency.matchesQuery(query)
    }

    companion object {
        /**
         * True when the query occurs, ignoring case, in the name, platform, artefact type or
         * version; e.g. "IOS" matches platform "ios".
         */
        private fun KayleeDependency.matchesQuery(query: String): Boolean {
            if (this.name.contains(query, ignoreCase = true) ||
                this.plattform.contains(query, ignoreCase = true) ||
                this.artefactType.contains(query, ignoreCase = true) ||
                this.version.contains(query, ignoreCase = true)) {
                return true
            }
            return false
        }
    }

    suspend fun readCatalyzer() {
        withContext(Dispatchers.IO) {
            try {
                val assetManager = ApplicationContextProvider.applicationContext.assets
                val stream = assetManager.open("Catalyzer.fixed")
                // use closes the reader, and with it the asset stream, even if reading throws.
                val contents = BufferedReader(stream.reader()).use { it.readText() }
                val deps = contents.lines().filter { it.isDependencyLine() }
                    .map { it.parseDependency() }
                    .sortedBy { it.name }
                filterViewModel.allItems = deps
            } catch (exception: IOException) {
                L.logWarn(exception) { "readCatalyzer(): Error loading Catalyzer.fixed." }
            }
        }
    }

    private fun String.isDependencyLine(): Boolean {
        return !this.isBlank() && !this.startsWith("#") // valid lines aren't blank or comments
    }

    private fun String.parseDependency(): KayleeDependency {
        return KayleeDependency.parse(this)
    }

}
