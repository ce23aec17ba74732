/*
 * Abstract base for engine disclaimer screens. It wraps the title and the optional next timer in
 * bindables made by constantBindable with no Bindable inputs, and keeps the callback private so
 * only confirmDisclaimer runs it.
 */
package uk.co.obtenix.mybentley.disclaimer

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import java.time.OffsetDateTime
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class EngineDisclaimerViewModel(
    disclaimerTitle: String,
    nextTimer: OffsetDateTime?,
    private val disclaimerConfirmedCallback: () -> Unit
) : AndroidViewModel() {

    val disclaimerTitle: ValueBindable<String> = constantBindable(emptyArray<Bindable>(), disclaimerTitle)
    val nextTimer: ValueBindable<OffsetDateTime?> = constantBindable(emptyArray<Bindable>(), nextTimer)

    fun confirmDisclaimer() {
        disclaimerConfirmedCallback()
    }
}
