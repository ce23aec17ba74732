/*
 * Callbacks the add-vehicle view model uses to drive screen navigation.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

interface VehicleFragmentDelegate {
    fun showItem(addVehicleFragmentItem: AddVehicleFragmentItem)
    fun onNextClicked()
    fun onBackPressed(currentFragmentTag: String): Boolean
}
