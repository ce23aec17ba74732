/*
 * Backs a quick-start screen for the heating service. It holds the duration the user picked, in
 * minutes, and sends start requests to RAHService with that duration and an optional car PIN. A
 * flag derived from the service's heating report shows whether the climatisation status is normal.
 * It also reads the enabled parameter and the last start result from the service's remote heating
 * service.
 */
package uk.co.obtenix.mybentley.rah.ui.quickstart.viewmodel

import de.ixmevex.bindables.derivedBindable
import technology.cariad.cat.mbb.remoteheating.StatusCode
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.disclaimer.RAHDisclaimerViewModel
import uk.co.obtenix.mybentley.rah.data.RAHService
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

class RAHQuickstartViewModel(val service: RAHService) : AndroidViewModel() {

    /**
     * Allowed durations in minutes; selectedDuration starts at 10, the first entry.
     */
    val durations = arrayOf(10, 20, 30, 40, 50, 60)
    var selectedDuration = durations[0]

    /**
     * Recomputed whenever heatingReport changes; a missing report, state report or status code
     * counts as NORMAL, so the flag is true until a non-normal code arrives.
     */
    val normalStatus = derivedBindable(service.heatingReport) {
        val statusCode = service.heatingReport.value?.climatisationStateReport?.statusCode
            ?: StatusCode.NORMAL
        statusCode == StatusCode.NORMAL
    }

    suspend fun startClimatisation(carPin: String? = null): SDKError? {
        return service.startClimatisation(TimeMeasurement(selectedDuration.toDouble(), TimeUnit.MINUTE), carPin).getErrorOrNull()
    }

    val isParameterEnabled: Boolean
        get() {
            // Without a heating operation there is nothing to check, so the parameter counts as
            // disabled.
            val oclService =
                service.remoteHeatingService.heatingOperation ?: return false
            val parameter = oclService.findParameter(ParameterId.auxDisclaimerRequired)
            parameter?.let { return it.parseBooleanParameter(false) }
            return false
        }

    val isStartResultOk: Boolean
        get() = service.remoteHeatingService.getStartResult().getResultOrNull() ?: false

    fun createDisclaimer(disclaimerConfirmedCallback: () -> Unit): RAHDisclaimerViewModel {
        return RAHDisclaimerViewModel(disclaimerConfirmedCallback)
    }
}
