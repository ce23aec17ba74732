/*
 * Holds the chosen heater source as a bindable and works out, once at construction, which sources
 * the user may pick. It asks the subclass through isSourceAvailable about Electric, Auxiliary and
 * Automatic, in that order.
 */
package uk.co.obtenix.mybentley.rdt.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class RDTHeaterSourceViewModel<ClimateService>(
    val climateService: ClimateService,
    heaterSource: HeaterSource,
    heaterSourceSelectionAllowed: Boolean)
    : AndroidViewModel() {

    val heaterSourceBindable: MutableBindable<HeaterSource> = mutableBindableOf(heaterSource)

    /**
     * The list is built only once, at construction; when selection is not allowed it stays empty.
     */
    val selectableSources: List<HeaterSource> =
        if (heaterSourceSelectionAllowed) computeSelectableSources() else mutableListOf()

    abstract fun isSourceAvailable(heaterSource: HeaterSource): Boolean

    // Automatic is only offered when more than one other source is available.
    private fun computeSelectableSources(): MutableList<HeaterSource> =
        mutableListOf<HeaterSource>().also {
            if (isSourceAvailable(HeaterSource.Electric)) {
                it += HeaterSource.Electric
            }
            if (isSourceAvailable(HeaterSource.Auxiliary)) {
                it += HeaterSource.Auxiliary
            }
            // Example: with Electric and Auxiliary both available the size is 2, so Automatic is
            // added last; with only Electric available it is left out.
            if (isSourceAvailable(HeaterSource.Automatic) && it.size > 1) {
                it += HeaterSource.Automatic
            }
        }
}
