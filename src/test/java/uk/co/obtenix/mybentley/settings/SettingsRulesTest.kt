/*
 * Rule tests for the settings, profile and navigation jobs whose checks the app code makes: the
 * units screen's rows writing the preferences the formatters read, the market region chosen for
 * the selected country, the My Destinations database behind the in-car repository, and the
 * walking-directions link built for a shared location.
 */
package uk.co.obtenix.mybentley.settings

import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.PressureUnit
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.formatter.GallonUnit
import uk.co.obtenix.mybentley.common.formatter.UnitSystem
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.navigation.mydestinations.data.MyDestinationDatabase
import uk.co.obtenix.mybentley.navigation.mydestinations.data.model.OtherDestination
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.MyDestinationsError
import uk.co.obtenix.mybentley.navigation.mydestinations.data.repository.RHMIMyDestinationsRepository
import uk.co.obtenix.mybentley.settings.units.ui.viewmodel.UnitsDetailsViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.util.RegionCode
import uk.co.obtenix.mybentley.util.kotlin.newCoordinate
import uk.co.obtenix.mybentley.util.share.GeoSharing

/**
 * Exercises app rules directly, with no screen: clicks on UnitsDetailsViewModel rows write
 * Preferences that a new DistanceFormatter then reads, and MarketRegionManager maps
 * Preferences.selectedMarketCountry to a region. RHMIMyDestinationsRepository runs against an
 * in-memory Room database, and GeoSharing builds a maps URL for a coordinate. The unit and region
 * tests reach the code under test through the global Preferences values they set and then read
 * back.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    @Test
    fun choosingAUnitSystemChangesTheStoredPreferenceAndTheFormattedDistance() {
        // Rows are taken by index: 0 is metric and 1 is imperial, as the clicks and their comments
        // show, so reordering the view model's rows shifts every index in these tests.
        val rows = UnitsDetailsViewModel().items.value
        val tenKilometres = DistanceMeasurement(10.0, DistanceUnit.KILOMETER)

        rows[1].onClick() // imperial
        assertEquals(UnitSystem.IMPERIAL, Preferences.measurementUnitSystem.value)
        assertTrue(rows[1].isSelected.value && !rows[0].isSelected.value)
        // Ten kilometres is about 6.2 miles, so text starting with "6 " shows the formatter
        // converted the value and printed no fraction before the unit.
        assertTrue(DistanceFormatter(tenKilometres).getFormattedValueWithUnit(17).startsWith("6 "))

        rows[0].onClick() // metric
        assertEquals(UnitSystem.METRIC, Preferences.measurementUnitSystem.value)
        assertTrue(rows[0].isSelected.value && !rows[1].isSelected.value)
        // A new formatter built after the switch gives "10 ", the unconverted kilometres.
        assertTrue(DistanceFormatter(tenKilometres).getFormattedValueWithUnit(17).startsWith("10 "))
    }

    @Test
    fun pressureAndFuelRowsWriteTheChoiceOfTheCurrentUnitSystem() {
        val rows = UnitsDetailsViewModel().items.value
        // Indices 6 and 7 are the pressure rows. Destructuring keeps these row objects so their
        // isSelected states can be checked after the later clicks.
        val (metric, imperial, bar, psi) = listOf(rows[0], rows[1], rows[6], rows[7])

        imperial.onClick()
        psi.onClick()
        // Clicked while imperial is the current system, so the gallon choice is written with
        // imperial current.
        rows[5].onClick() // US gallon under imperial
        metric.onClick()
        bar.onClick()

        // Each system keeps its own pressure choice: psi, picked under imperial, survives the
        // later bar pick made under metric.
        assertEquals(PressureUnit.BAR, Preferences.measurementPressureUnitMetric.value)
        assertEquals(PressureUnit.PSI, Preferences.measurementPressureUnitImperial.value)
        assertEquals(GallonUnit.US_GALLON, Preferences.measurementGallonUnit.value)
        assertTrue(bar.isSelected.value && !psi.isSelected.value)
        imperial.onClick()
        // Going back to imperial selects psi and the US gallon row again from the stored choices,
        // so each row's selection follows the current system's preferences.
        assertTrue(psi.isSelected.value && !bar.isSelected.value && rows[5].isSelected.value)
    }

    @Test
    fun marketRegionIsTheSelectedCountrysRegionElseEurope() {
        Preferences.selectedMarketCountry.value = "US"
        assertEquals(RegionCode.NORTH_AMERICA, MarketRegionManager.findRegionForCountry()?.region)
        // Unknown countries and the MY27 ones (off unless the debug preference is on) fall back.
        Preferences.selectedMarketCountry.value = "ZZ"
        assertEquals(RegionCode.EUROPE, MarketRegionManager.findRegionForCountry()?.region)
        Preferences.selectedMarketCountry.value = "TR"
        assertEquals(RegionCode.EUROPE, MarketRegionManager.findRegionForCountry()?.region)
    }

    @Test
    fun savedDestinationIsReadBackRefusedTwiceAndDeleted() {
        // The database lives in memory and allows main-thread queries because the repository is
        // called straight from the test thread.
        val database = Room.inMemoryDatabaseBuilder(
            RuntimeEnvironment.getApplication(), MyDestinationDatabase::class.java
        ).allowMainThreadQueries().build()
        val repository = RHMIMyDestinationsRepository(database)
        val destination = OtherDestination(
            "Demo Cafe", 51.5, -0.1, "High Street 1", "SW1", "London", "GB", "High Street 1, London", "demo-1"
        )

        // The cast to Success makes the test fail with a ClassCastException if adding returns a
        // Failure.
        val saved = (repository.addFavorite(destination) as Success).result
        assertEquals("Demo Cafe", saved?.title)
        // Adding the same destination a second time is refused with DestinationAlreadyExists, and
        // the next read still finds only one stored title.
        assertEquals(
            MyDestinationsError.DestinationAlreadyExists,
            (repository.addFavorite(destination) as Failure).error
        )
        assertEquals(listOf("Demo Cafe"), (repository.getAllDestinations() as Success).result.map { it.title })

        // Removal reports true, and the next read succeeds with an empty list.
        assertEquals(true, (repository.removeFavorite(saved!!) as Success).result)
        assertEquals(emptyList<Any>(), (repository.getAllDestinations() as Success).result)
        database.close()
    }

    @Test
    fun sharedLocationOpensWalkingDirectionsToItsCoordinate() {
        // The title passed here does not appear in the expected URL; only the coordinate becomes
        // the destination.
        val intent = GeoSharing.createNavigationIntent(newCoordinate(51.5, -0.1), "Demo Cafe")

        // The coordinate is written as "51.5, -0.1" and then URL-encoded, with the comma as %2C
        // and the space as %20.
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&travelmode=walking&destination=51.5%2C%20-0.1",
            intent.data.toString()
        )
    }
}
