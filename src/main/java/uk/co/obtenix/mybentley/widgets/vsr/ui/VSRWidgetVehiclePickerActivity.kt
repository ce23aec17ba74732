/*
 * Configuration screen for a VSR widget: it shows a vehicle picker, and picking a vehicle stores
 * that VIN for the widget, redraws it and returns the widget id as the result.
 */
package uk.co.obtenix.mybentley.widgets.vsr.ui

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import uk.co.obtenix.mybentley.SecondaryActivity
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.widgets.vsr.ui.viewmodel.VSRWidgetVehiclePickerViewModel

class VSRWidgetVehiclePickerActivity : SecondaryActivity() {

    /**
     * Yields 0 when there is no intent or extras, and INVALID_APPWIDGET_ID when the extra is
     * absent.
     */
    private val appWidgetId: Int
        get() = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: 0

    override fun createInitialFragment(): AppViewModelFragment<*> {
        return VSRWidgetVehiclePickerFragment.newInstance(VSRWidgetVehiclePickerViewModel { vin -> finishWithVin(vin) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Cancelled unless a vehicle is picked
        setResult(RESULT_CANCELED)

        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
    }

    private fun finishWithVin(vin: String) {

        VSRWidgetManager.setVin(appWidgetId, vin)
        val intent = Intent()
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, intent)
        finish()
    }
}
