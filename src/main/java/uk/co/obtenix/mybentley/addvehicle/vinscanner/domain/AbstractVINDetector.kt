/*
 * Base for VIN detectors that report a found VIN through vinDetectedCallback and keep detecting
 * and released flags.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.domain

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

abstract class AbstractVINDetector(
    val vinDetectedCallback: (String) -> Unit
) : Detector, CoroutineScope {

    var detecting: Boolean = false
    var released: Boolean = false

    /**
     * The SupervisorJob stops one failed child coroutine from cancelling the others in this scope.
     */
    private val detectorJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = detectorJob + Dispatchers.Default

    val results: MutableList<String> = mutableListOf()
}
