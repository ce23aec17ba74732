/*
 * The steps of the add-vehicle flow that the flow's screens ask the host to show next.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

enum class AddVehicleFragmentItem { VIN_SCANNER, VIN_SCANNER_CONFIRM, DEALER, DEALER_PICKER, ADD_VEHICLE_WEB_FLOW }
