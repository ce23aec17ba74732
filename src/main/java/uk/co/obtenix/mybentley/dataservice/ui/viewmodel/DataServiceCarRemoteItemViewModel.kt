/*
 * Supplies a car-remote cell for data services that exposes a DataServiceFragment built from the
 * given DataServiceViewModel. It passes a presenter getter that always returns null and defines no
 * click action of its own, so the detail is reached through the fragment property. The icon,
 * subtitle and status are fixed at construction. The disabled and hidden flags start false and are
 * never changed here.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.dataservice.ui.DataServiceFragment
import uk.co.obtenix.mybentley.util.kotlin.getStringById
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class DataServiceCarRemoteItemViewModel(
    dataServiceViewModel: DataServiceViewModel,
) : CarRemoteItemViewModel(uiPresentingGetter = { null }) {

    override val icon: Drawable? = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        dataServiceViewModel.vehicle.bentleyVehicle.imageResourceByName(R.string.data_service_icon_name, R.drawable.ic_data_service, "data_service")
    )

    override val title = getStringById(R.string.data_services_title)
    override val subtitle: String get() = title

    // Built on the first read of fragment and reused afterwards, so every access returns the same
    // DataServiceFragment instance.
    private val fragmentLazy: Lazy<DataServiceFragment> = lazy { DataServiceFragment.newInstance(dataServiceViewModel) }
    override val fragment: Fragment?
        get() = fragmentLazy.value

    // Backs the disabled flag and stays false, so the cell is always enabled.
    private val loadingBindable: ValueBindable<Boolean> = constantBindable(value = false)
    private val busyBindable = constantBindable(value = false)
    private val statusBindable = constantBindable<CarRemoteStatus>(value = CarRemoteStatus.Simple(getStringById(R.string.data_services_status)))

    override val statusSummary: ValueBindable<CarRemoteStatus> get() = statusBindable
    override val disabledFlag: ValueBindable<Boolean> get() = loadingBindable
    override val hiddenFlag: ValueBindable<Boolean> get() = busyBindable
}
