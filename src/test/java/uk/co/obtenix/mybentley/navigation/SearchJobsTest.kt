/*
 * Job 89 (search) from the app's start: demo sign-in with contacts and calendar granted in the
 * onboarding's permission pages, the Navigation tab, its search screen. The phone's contacts and
 * calendar are Robolectric content providers holding what the test puts there (PhoneData); the map
 * screen geocodes their addresses through the demo backend's place search (navigation-places) as it
 * does on a device. Favourites, recent and my destinations come from the account's synced places
 * (navigation-poisync, and the car's last destination in navigation-search). Tested: a contact and a
 * calendar event found by name (the contact's card, then the event's from a new search), a name nothing matches (the sections fall back to their hints), the
 * synced sections and a recent destination opened in its card (DeviceLinkMovementMethod: see
 * there). Places, dealers and the empty search: NavigationJobsTest.
 */
package uk.co.obtenix.mybentley.navigation

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.JsonElementRequestBody
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.navigation.NavigationJobsTest.Companion.openMap
import uk.co.obtenix.mybentley.navigation.address.data.BackgroundAddressResolver
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.POIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.ui.MapSearchFragment
import uk.co.obtenix.mybentley.navigation.search.ui.SearchAdapter

@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w411dp-h891dp",
    shadows = [StandInMapView::class, DeviceLinkMovementMethod::class],
    instrumentedPackages = ["com.google.android.gms.maps"]
)
class SearchJobsTest {

    @After
    fun tearDown() {
        StandInMap.heldReady = null
        DemoApp.resetScenarios("navigation-poisync")
    }

    @Test
    fun searchFindsContactsAndCalendarEventsAndNamesNothingMatches() {
        ShadowContentResolver.registerProviderInternal(AUTHORITY, PhoneData())
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, PhoneData())
        val app = openMap(grantInOnboarding = true)
        // The map screen geocodes the phone's addresses in the background; search reads what it resolved.
        assertTrue(app.settleUntil { listOf(CONTACT_ADDRESS, EVENT_LOCATION).all { BackgroundAddressResolver.getCachedAddress(it) != null } })
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        // Places answer every term with the demo's place; the phone's sections list only what matches.
        val phone = listOf(SearchCategory.CONTACTS, SearchCategory.CALENDAR)
        assertTrue(app.type("Search", "Ada"))
        assertTrue("results: ${results(app)}", app.settleUntil(15) { results(app).filter { it.first in phone } == listOf(SearchCategory.CONTACTS to "Ada Lovelace") })
        // The contact's card, then a new search's tapped result, whose card and map selection follow.
        tapResult(app, "Ada Lovelace")
        assertTrue("cards: ${cards(app)}", app.settleUntil { cards(app) == listOf("Ada Lovelace") })
        app.tapId(R.id.navigation_search_text)
        assertTrue(app.type("Search", "Board"))
        assertTrue("results: ${results(app)}", app.settleUntil(15) { results(app).filter { it.first in phone } == listOf(SearchCategory.CALENDAR to "Board meeting") })
        tapResult(app, "Board meeting")
        assertTrue("cards: ${cards(app)}", app.settleUntil { cards(app) == listOf("Board meeting") })
        assertEquals("Board meeting", app.fragment<MapSearchFragment>()!!.viewModel.detailCardViewModel.selectedPoi.value?.name?.format())
        app.tapId(R.id.navigation_search_text)
        assertTrue(app.type("Search", "Zed"))
        assertTrue("results: ${results(app)}", app.settleUntil(15) {
            results(app).none { it.first in phone } && rows(app).filterIsInstance<SearchAdapter.Entry.Default>().map { it.category.category }.containsAll(phone)
        })
    }

    @Test
    fun searchListsFavouritesRecentAndMyDestinationsAndOpensARecentOne() {
        val app = openMap()
        // The account's synced places: Demo Cafe saved (a favourite and a received destination), created
        // in the demo backend as PoiSync creates a location, and the car's last destination
        // (navigation-search).
        val location = RuntimeEnvironment.getApplication().assets.open("wiremock/Demo.wiremock/__files/navigation/poisync-location.json").reader().use { it.readText() }
        var created = false
        BackendManager.requestManager.sendRequest(HttpRequest(Method.post, Uri.parse("https://demo"), "api/v1/location", body = JsonElementRequestBody(Json.parseToJsonElement(location)))) { created = it is Success }
        assertTrue(app.settleUntil { created })
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        val saved = listOf(SearchCategory.FAVORITE, SearchCategory.LAST_DESTINATION, SearchCategory.MY_DESTINATION)
        assertTrue("results: ${results(app)}", app.settleUntil { results(app).filter { it.first in saved } ==
            listOf(SearchCategory.FAVORITE to "Demo Cafe", SearchCategory.LAST_DESTINATION to "Crewe Station", SearchCategory.MY_DESTINATION to "Demo Cafe") })
        assertTrue(app.type("Search", "Station"))
        assertTrue("results: ${results(app)}", app.settleUntil(15) { results(app).filter { it.first in saved } == listOf(SearchCategory.LAST_DESTINATION to "Crewe Station") })
        app.tap("Crewe Station")
        assertTrue("cards: ${cards(app)}", app.settleUntil { cards(app) == listOf("Crewe Station") })
    }

    @Test
    fun searchOpenedAndClosedBeforeTheMapLoadsShowsOnceItLoads() {
        StandInMap.heldReady = mutableListOf()
        val app = openMap()
        // The search opened, closed and opened again while the map still loads: the screens it
        // replaced are gone when the map comes.
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        app.systemBack()
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        StandInMap.heldReady!!.also { StandInMap.heldReady = null }.forEach { it.run() }
        app.settle(1)
        app.waitFor("Places")
    }

    /** The names of the shown, resumed cards of the search's map. */
    private fun cards(app: DemoApp) = app.fragment<MapSearchFragment>()?.childFragmentManager?.fragments.orEmpty()
        .filterIsInstance<POIDetailCardFragment<*>>().filter { it.isResumed && it.view?.isShown == true }.map { it.viewModel.name.format() }

    /** Scrolls the search list to the result [name] and taps it. */
    private fun tapResult(app: DemoApp, name: String) {
        app.views().filterIsInstance<RecyclerView>().first { it.adapter is SearchAdapter }.scrollToPosition(rows(app).indexOfFirst { it is SearchAdapter.Entry.Result && it.poiViewModel.name.format() == name })
        app.tap(name)
    }

    /** The search list's rows. */
    private fun rows(app: DemoApp) = app.views().filterIsInstance<RecyclerView>().mapNotNull { it.adapter as? SearchAdapter }.flatMap { it.items }

    /** The search list's result rows: category and shown name. */
    private fun results(app: DemoApp) = rows(app).filterIsInstance<SearchAdapter.Entry.Result>().map { it.category.category to it.poiViewModel.name.format() }

    /** The phone's contacts and calendar: one contact with a postal address, one event with a location. */
    class PhoneData : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            if (uri.authority == CalendarContract.AUTHORITY) MatrixCursor(projection).apply {
                val begin = System.currentTimeMillis() + 3_600_000
                val event = mapOf<String, Any>("event_id" to 7L, "title" to "Board meeting", "eventLocation" to EVENT_LOCATION,
                    "begin" to begin, "end" to begin + 3_600_000, "allDay" to 0, "calendar_id" to "1")
                addRow(projection!!.map { event[it] })
            } else MatrixCursor(arrayOf("_id", "contact_id", "lookup", "mimetype", "starred", "data1", "data2", "data3", "data14", "data15")).apply {
                // The contact's rows; its birthday query (a selection by mimetype) finds none.
                if (selection == null) {
                    addRow(arrayOf<Any?>(1L, 42L, "ada", StructuredName.CONTENT_ITEM_TYPE, 0, "Ada Lovelace", "Ada", "Lovelace", null, null))
                    addRow(arrayOf<Any?>(2L, 42L, "ada", StructuredPostal.CONTENT_ITEM_TYPE, 0, CONTACT_ADDRESS, StructuredPostal.TYPE_HOME, null, null, null))
                }
            }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    internal companion object {
        const val CONTACT_ADDRESS = "2 Nantwich Road, Crewe"
        const val EVENT_LOCATION = "3 Earle Street, Crewe"
    }
}
