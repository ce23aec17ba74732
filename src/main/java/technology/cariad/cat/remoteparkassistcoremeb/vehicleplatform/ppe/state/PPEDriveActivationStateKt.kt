/*
 * True only when functionStatus equals ENGINE_READY_TO_START; drive activation uses this check to
 * choose between its pressing states.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data.PPEStateValues

internal fun PPEStateValues.isEngineReadyToStart() =
        functionStatus == FunctionStatusPPE.ENGINE_READY_TO_START
