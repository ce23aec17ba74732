/*
 * Base of the climatisation settings shared by the quick start and the timers: the target
 * temperature and the per-zone switches for the chosen heater source. What the car supports (the
 * climater capabilities) is read from the parameters of the heater source's operation: the
 * target-temperature flag and one flag per zone position. Subclasses say where the values come
 * from (the climatisation report or the timers report) and which parameter names a zone. The
 * settings screen drives the temperature slider and the zone switches through this class.
 */
package uk.co.obtenix.mybentley.rpc.ui.settings.viewmodel

import androidx.annotation.StringRes
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.observe
import technology.cariad.cat.mbb.remotepretripclimatisation.ClimaterElementPosition
import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rpc.RPCTemperature
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.rpc.toTargetTemperatureMeasurement
import uk.co.obtenix.mybentley.rpc.toTemperatureFloat
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

abstract class RPCSettingsViewModel(
    val service: RPCService,
    val heaterSourceBindable: MutableBindable<HeaterSource>
) : AndroidViewModel() {

    /**
     * The four climate zones of the car, each with its climater position and its label.
     */
    enum class ZoneSettingPosition(val climaterZone: ClimaterElementPosition, @StringRes val titleResId: Int) {
        FRONT_LEFT(ClimaterElementPosition.FRONT_LEFT, R.string.rpc_settings_zone_front_left),
        FRONT_RIGHT(ClimaterElementPosition.FRONT_RIGHT, R.string.rpc_settings_zone_front_right),
        REAR_LEFT(ClimaterElementPosition.REAR_LEFT, R.string.rpc_settings_zone_rear_left),
        REAR_RIGHT(ClimaterElementPosition.REAR_RIGHT, R.string.rpc_settings_zone_rear_right);

        fun displayName(): String = getAppString(titleResId)
    }

    /**
     * One zone switch; every change is reported through onChanged.
     */
    class ZoneSetting(val position: ZoneSettingPosition, on: Boolean, private val onChanged: () -> Unit) {
        var on: Boolean = on
            set(value) {
                field = value
                onChanged()
            }

        fun toggle() {
            on = !on
        }
    }

    abstract val temperatureBindable: ValueBindable<TargetTemperatureMeasurement?>

    abstract var temperature: TargetTemperatureMeasurement?

    abstract val zoneSettingsBindable: ValueBindable<List<ZoneSetting>?>

    abstract var zoneSettings: List<ZoneSetting>?

    abstract fun getHeaterSourceOperation(heaterSource: HeaterSource): OperationList.Service.Operation?

    abstract fun ZoneSettingPosition.getZoneParameterId(): ParameterId

    /**
     * The zone switches as position to on/off, written each time they are read or changed.
     */
    val zoneSettingsChangedBindable: MutableBindable<Map<ZoneSettingPosition, Boolean>> = mutableBindableOf(emptyMap())

    /**
     * False until refresh has found any supported setting for the heater source.
     */
    val settingsAvailable: MutableBindable<Boolean> = mutableBindableOf(false)

    init {
        // The supported settings belong to the heater source's operation, so they are looked up
        // again whenever the source changes.
        heaterSourceBindable.observe(true) { refresh() }
    }

    /**
     * On while any zone is switched on; the screen shows the zone cards only then.
     */
    val zoneControlEnabled: MutableBindable<Boolean> by lazy {
        mutableBindableOf(zoneSettings?.any { it.on } ?: false)
    }

    /**
     * Starts at the set temperature (or the default of the user's unit) and writes the chosen
     * value back to temperature when a drag ends.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    val sliderState: SliderState by lazy {
        SliderState(
            value = temperature.toTemperatureFloat() ?: RPCTemperature.getDefaultTemperature(),
            steps = RPCTemperature.getTemperatureSteps(),
            valueRange = RPCTemperature.getTemperatureRange(),
        ).also { state ->
            state.onValueChangeFinished = { temperature = state.value.toTargetTemperatureMeasurement() }
        }
    }

    /**
     * Read from the operation of the selected heater source; no operation supports nothing.
     */
    val climaterCapabilities: ClimaterCapabilities
        get() = getHeaterSourceOperation(heaterSourceBindable.value)?.let { operation ->
            ClimaterCapabilities(
                operation.findParameter(ParameterId.changeTargetTemperatureSupported)?.parseBooleanParameter(false) ?: false,
                ZoneSettingPosition.entries.filter { position ->
                    operation.findParameter(position.getZoneParameterId())?.parseBooleanParameter(false) ?: false
                }.toSet()
            )
        } ?: ClimaterCapabilities.EMPTY

    fun refresh() {
        settingsAvailable.value = climaterCapabilities.isAnySupported
    }

    fun List<ZoneSetting>?.toZoneSettingsValue(): Map<ZoneSettingPosition, Boolean> =
        this?.associate { it.position to it.on }.orEmpty()

    fun onZoneSettingChanged() {
        zoneSettingsChangedBindable.value = zoneSettings.toZoneSettingsValue()
    }

    /**
     * Switching zone control on turns every zone on, switching it off turns every zone off.
     */
    fun toggleZoneControl() {
        val enabled = !zoneControlEnabled.value
        zoneSettings?.forEach { it.on = enabled }
        zoneControlEnabled.value = enabled
    }

    companion object {
        fun formatSliderValue(value: Float): String =
            "${"%.1f".format(value)} ${RPCTemperature.getTemperatureUnit().value}"
    }
}
