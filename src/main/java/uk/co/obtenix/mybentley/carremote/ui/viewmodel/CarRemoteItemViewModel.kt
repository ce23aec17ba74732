/*
 * Defines the shared state of one car remote tile: texts, icon, optional fragment or click action,
 * popover and status. The status follows statusSource and falls back to a default built from the
 * title while that source is null. Alpha values for hidden and disabled styling are derived from
 * flags that subclasses provide. The presenter is fetched from the constructor getter on every
 * access, so it tracks whichever UI is current.
 */
package uk.co.obtenix.mybentley.carremote.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.mutableBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.domain.AppNavigationEventHandler
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.ui.editmode.EditModeViewModel
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

abstract class CarRemoteItemViewModel(
    private val uiPresentingGetter: () -> UIPresenting?
) : EditModeViewModel(),  UIPresentingDelegate, EventHandler {
    /**
     * Read once at construction. createDefaultStatus wraps it when no explicit status is set.
     */
    open val title = getStringWithArgs(R.string.car_remote_status_default)

    open val subtitle: String get() = title

    open val clickAction: (() -> Unit)? = null

    abstract val fragment: Fragment?

    abstract val icon: Drawable?

    open val popoverInfo: ValueBindable<PopoverInfo?> = valueBindable(value = null)

    /**
     * Set this to override the default status. Setting it back to null restores the title-based
     * default through computedStatus.
     */
    val statusSource: MutableBindable<CarRemoteStatus?> = mutableBindable<CarRemoteStatus?>(null)

    open fun createDefaultStatus(): CarRemoteStatus = CarRemoteStatus.Simple(title)

    abstract val statusSummary: ValueBindable<CarRemoteStatus>

    open val appNavigationEventHandler: AppNavigationEventHandler?
        get() = null

    abstract val disabledFlag: ValueBindable<Boolean>

    open val defaultHiddenFlag: ValueBindable<Boolean> = valueBindable(value = false)

    abstract val hiddenFlag: ValueBindable<Boolean>

    /**
     * Recomputes when hiddenFlag changes: true gives 0.38 and false gives full opacity 1.
     */
    fun createHiddenAlpha(): ValueBindable<Float> =
        computedBindable(hiddenFlag) { if (hiddenFlag.value) DISABLED_ALPHA else 1F }

    open val isEnabled: ValueBindable<Boolean> = valueBindable(value = true)

    // Falls back to the default status while no explicit status is set.
    private fun resolveStatus(): CarRemoteStatus = statusSource.value ?: createDefaultStatus()

    /**
     * Uses the same mapping for disabledFlag, so a disabled tile renders at 0.38 alpha and an
     * enabled one at 1.
     */
    fun createDisabledAlpha(): ValueBindable<Float> =
        computedBindable(disabledFlag) { if (disabledFlag.value) DISABLED_ALPHA else 1F }

    companion object {
        const val SPAN_COUNT = 8

        private const val DISABLED_ALPHA = 0.38F
    }

    private val computedStatus = computedBindable(statusSource) {
        resolveStatus()
    }

    override val uiPresenting: UIPresenting?
        get() = uiPresentingGetter()
}
