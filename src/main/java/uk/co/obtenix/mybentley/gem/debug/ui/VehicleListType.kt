/*
 * What VehiclesListFragment lists for each vehicle: its operation list or its capabilities.
 */
package uk.co.obtenix.mybentley.gem.debug.ui

enum class VehicleListType {
    OPERATION_LIST,
    CAPABILITY_LIST
}
