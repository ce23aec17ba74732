/*
 * Holds one log file's display texts and backing file, with a per-item selection flag.
 */
package uk.co.obtenix.mybentley.gem.log

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import java.io.File

data class LogFile(
    val name: String,
    val start: String,
    val end: String,
    val size: String,
    val file: File,
    val isSelected: MutableBindable<Boolean> = mutableBindableOf(false)
)
