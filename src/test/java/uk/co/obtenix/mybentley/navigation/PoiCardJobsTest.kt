/*
 * Job 90 (the POI card) from the app's start: demo sign-in, the Navigation tab, a search for
 * "Demo" and a tap on the place open its card in the search screen's bottom sheet, with the
 * place's name, address, rating and phone from the demo backend (navigation-places). Tested: the
 * card's view, open in Maps and call (the intents Robolectric records), the favourite: its button
 * shows while a head unit is connected (a stand-in here); a tap saves the place through PoiSync
 * (navigation-poisync, which keeps what is sent), after which it is the card's favourite and the
 * favourites list it, as the in-car My Destinations app does once when it opens; then the send-to-car
 * button, which saves the place as the card's My Destination through PoiSync (the demo's location
 * lookup finds none, so it is created), once: My Destinations, the open in-car list and one opened
 * then list it once. Then two of the user's own places, a contact and a calendar event
 * granted in the onboarding: each card opens with its star empty and a tap saves it, a second tap
 * deletes the event's again; the event sent to the car shows in the open in-car list, whose entries
 * the car's lookup by id finds. A contact and a searched place saved as favourites open their cards
 * from their own rows again with the star filled, and a tap there deletes the favourite. The card's
 * link text views need DeviceLinkMovementMethod (see there).
 */
package uk.co.obtenix.mybentley.navigation

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.CalendarContract
import android.provider.ContactsContract.AUTHORITY
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowContentResolver
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.OEM
import technology.cariad.cat.rhmi.service.vehicledata.HmiBase
import technology.cariad.cat.rhmi.service.vehicledata.HmiPlatform
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.NavigationJobsTest.Companion.openMap
import uk.co.obtenix.mybentley.navigation.address.data.BackgroundAddressResolver
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.POIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.search.ui.MapSearchFragment
import uk.co.obtenix.mybentley.navigation.search.ui.SearchAdapter
import uk.co.obtenix.mybentley.rhmi.RHMIAppManager
import uk.co.obtenix.mybentley.rhmi.apps.MyDestinationsApp

@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w411dp-h891dp",
    shadows = [StandInMapView::class, DeviceLinkMovementMethod::class],
    instrumentedPackages = ["com.google.android.gms.maps"]
)
class PoiCardJobsTest {

    @After
    fun tearDown() {
        RhmiManager.vehicleDataRegistry.disconnectVehicle()
        DemoApp.resetScenarios("navigation-poisync")
    }

    @Test
    fun cardShowsThePlace() {
        val (app, card) = openCard()
        listOf("Demo Cafe", "1 Market Street, Crewe CW1 2EG, United Kingdom", "4.4", "01270 000001").forEach { app.waitFor(it) }
        assertEquals("f7", card.requireView().findViewById<TextView>(R.id.action_btn)!!.text.toString())
    }

    @Test
    fun cardOpensThePlaceInMapsAndCallsIt() {
        val application = RuntimeEnvironment.getApplication()
        // A SIM from the UK, whose national phone numbers the card's phone text makes links of.
        shadowOf(application.getSystemService(android.telephony.TelephonyManager::class.java)).setSimCountryIso("gb")
        val (app, card) = openCard()
        // A maps app on the device, which the card asks for before it offers the place.
        val maps = ComponentName("com.example.maps", "com.example.maps.MapActivity")
        shadowOf(application.packageManager).addActivityIfNotPresent(maps)
        shadowOf(application.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("geo")
        })
        card.requireView().findViewById<android.view.View>(R.id.close_button)!!.performClick()
        val chooser = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
        @Suppress("DEPRECATION")
        val geo = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("geo:0,0?q=53.095,-2.441(Demo Cafe)"), geo.data)

        // The phone number is a link: tapping it dials.
        val phone = card.requireView().findViewById<TextView>(R.id.phone_text)!!
        val link = (phone.text as? Spanned)?.let { it.getSpans(0, it.length, URLSpan::class.java) }?.firstOrNull()
        assertNotNull("no link on \"${phone.text}\"", link)
        link!!.onClick(phone)
        val call = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call?.action)
        assertEquals("tel", call!!.data?.scheme)
        assertEquals("01270000001", call.data!!.schemeSpecificPart.filter { it.isDigit() })
    }

    @Test
    fun favouriteIsSavedAndDeletedAndThePlaceIsSentToTheCar() {
        val app = openMapWithOwnPlaces()
        val card = openCard(search(app)).second
        val favourite = star(card)
        assertTrue(favourite.isShown)
        val favourites = LoginManager.currentUserAccount!!.navigationContext.favoritePOIManager.pois
        favourite.performClick()
        assertTrue("favourites: ${favourites.value.map { it.name }}; on screen: ${app.texts()}", app.settleUntil {
            card.viewModel.favoritePoi.value != null && favourites.value.map { it.name } == listOf("Demo Cafe")
        })
        assertEquals(R.drawable.i, shadowOf(favourite.drawable).createdFromResId)
        // The in-car My Destinations app's list, as the in-car apps build it, opened now: it loads the
        // account's destinations and favourites, where the place is once, as the favourite it was saved as.
        val inCar = inCarList(app)
        assertEquals(listOf("Demo Cafe"), titles(inCar))

        // Send to car saves the favourite as the card's My Destination too, a synced place of its own:
        // the open in-car list and one opened now list the place once.
        sendToCar(app, card)
        val myDestinations = LoginManager.currentUserAccount!!.navigationContext.myDestinationPOIManager.pois
        assertTrue("my destinations: ${myDestinations.value.map { it.name }}", app.settleUntil { myDestinations.value.map { it.name } == listOf("Demo Cafe") })
        assertFalse("in-car list: ${titles(inCar)}", app.settleUntil(3) { titles(inCar) != listOf("Demo Cafe") })
        assertEquals(listOf("Demo Cafe"), titles(inCarList(app)))
        // Its favourite deleted there, with more in-car lists open than the phone has cores (the in-car apps
        // make one on each start): the deletion ends, and each open list still lists the place, a My Destination.
        val lists = List(Runtime.getRuntime().availableProcessors()) { inCarList(app) } + inCar
        favourite.performClick()
        assertTrue("favourites: ${favourites.value.map { it.name }}", app.settleUntil { card.viewModel.favoritePoi.value == null && favourites.value.isEmpty() })
        assertTrue("in-car lists: ${lists.map { titles(it) }}", app.settleUntil { lists.all { titles(it) == listOf("Demo Cafe") } })

        // Two own places saved as favourites, each card opening with its star empty; the second is deleted again.
        val own = listOf("Ada Lovelace", "Board meeting").map { name ->
            repeat(2) { app.systemBack(); app.settle(1) } // closes the card, then the search
            openCard(search(app), name.substringBefore(" "), name).second.also { ownCard ->
                assertEquals(name, R.drawable.h, shadowOf(star(ownCard).drawable).createdFromResId)
                star(ownCard).performClick()
                assertTrue("favourites: ${favourites.value.map { it.name }}; on screen: ${app.texts()}", app.settleUntil {
                    ownCard.viewModel.favoritePoi.value != null && favourites.value.map { it.name } == listOf("Ada Lovelace", name).distinct()
                })
                assertEquals(R.drawable.i, shadowOf(star(ownCard).drawable).createdFromResId)
            }
        }
        star(own[1]).performClick()
        assertTrue("favourites: ${favourites.value.map { it.name }}", app.settleUntil {
            own[1].viewModel.favoritePoi.value == null && favourites.value.map { it.name } == listOf("Ada Lovelace")
        })
        assertEquals(R.drawable.h, shadowOf(star(own[1]).drawable).createdFromResId)

        // The event sent to the car now shows in the open in-car list, and the car's lookup of each entry finds that entry.
        sendToCar(app, own[1])
        assertTrue("in-car list: ${titles(inCar)}", app.settleUntil(8) { titles(inCar) == listOf("Demo Cafe", "Ada Lovelace", "Board meeting") })
        inCar.destinations.toList().forEach { assertSame(it, inCar.getDestination(it.id)) }

        // Sent a second time, the event is twice a My Destination; a list opened now lists it once too
        // (My Destinations first, then the favourites of other places).
        own[1].requireView().findViewById<TextView>(R.id.action_btn)!!.performClick()
        assertTrue("my destinations: ${myDestinations.value.map { it.name }}", app.settleUntil { myDestinations.value.count { it.name == "Board meeting" } == 2 })
        assertEquals(listOf("Demo Cafe", "Board meeting", "Ada Lovelace"), titles(inCarList(app)))
    }

    @Test
    fun aFavouriteReopenedFromItsOwnRowShowsItsStarFilledAndIsDeletedThere() {
        val app = openMapWithOwnPlaces()
        val favourites = LoginManager.currentUserAccount!!.navigationContext.favoritePOIManager.pois
        // A contact and a searched place, each saved from its card, then its card opened again from its own row.
        listOf("Ada" to "Ada Lovelace", "Demo" to "Demo Cafe").forEach { (term, name) ->
            star(openCard(search(app), term, name).second).performClick()
            assertTrue("favourites: ${favourites.value.map { it.name }}", app.settleUntil { favourites.value.map { it.name } == listOf(name) })
            repeat(2) { app.systemBack(); app.settle(1) }
            val card = openCard(search(app), term, name).second
            assertEquals(name, R.drawable.i, shadowOf(star(card).drawable).createdFromResId)
            // A second tap there deletes the favourite rather than saving the place again.
            star(card).performClick()
            assertTrue("favourites: ${favourites.value.map { it.name }}", app.settleUntil { card.viewModel.favoritePoi.value == null && favourites.value.isEmpty() })
            repeat(2) { app.systemBack(); app.settle(1) }
        }
    }

    /** The map, with the car's head unit connected and the user's own places on the phone. */
    private fun openMapWithOwnPlaces(): DemoApp {
        // A head unit connected to the phone (a stand-in for the car's): the card offers the favourite only then.
        RhmiManager.vehicleDataRegistry.connectVehicle(Vehicle(oem = OEM.BENTLEY, platform = HmiPlatform.WEBAPPS, hmiBase = HmiBase.MIB1))
        // The user's own places: a contact and a calendar event on the phone (SearchJobsTest.PhoneData),
        // which the user lets the app read in the onboarding.
        listOf(AUTHORITY, CalendarContract.AUTHORITY).forEach { ShadowContentResolver.registerProviderInternal(it, SearchJobsTest.PhoneData()) }
        val app = openMap(grantInOnboarding = true)
        // The map screen geocodes the phone's addresses in the background; search reads what it resolved.
        assertTrue(app.settleUntil { listOf(SearchJobsTest.CONTACT_ADDRESS, SearchJobsTest.EVENT_LOCATION).all { BackgroundAddressResolver.getCachedAddress(it) != null } })
        return app
    }

    private fun star(card: POIDetailCardFragment<*>) = card.requireView().findViewById<ImageButton>(R.id.share_button)!!

    /** Send to car: the card's action saves its place as the card's My Destination. */
    private fun sendToCar(app: DemoApp, card: POIDetailCardFragment<*>) {
        card.requireView().findViewById<TextView>(R.id.action_btn)!!.performClick()
        assertTrue("on screen: ${app.texts()}", app.settleUntil { card.viewModel.myDestinationPoi.value != null })
    }

    /** The in-car My Destinations app's list as the in-car apps build it, loaded. */
    private fun inCarList(app: DemoApp) =
        MyDestinationsApp.DestinationProvider((RHMIAppManager.getRhmiApps().first() as MyDestinationsApp).destinationManager).also { app.settle() }

    private fun titles(inCar: MyDestinationsApp.DestinationProvider) = synchronized(inCar) { inCar.destinations.map { it.title } }

    private fun search(app: DemoApp) = app.apply { tapId(R.id.map_search_text); waitFor("Places") }

    /** The demo search for [term], then a tap on the place [name]: its card in the search screen's sheet. */
    private fun openCard(app: DemoApp = search(openMap()), term: String = "Demo", name: String = "Demo Cafe"): Pair<DemoApp, POIDetailCardFragment<*>> {
        assertTrue(app.type("Search", term))
        // The place's own row (not its favourite's, in the Favourites section) scrolled into view, as a
        // user scrolls the list to a section lower down, and tapped.
        assertTrue("\"$name\" not tappable; on screen: ${app.texts()}", app.settleUntil {
            app.views().filterIsInstance<RecyclerView>().any { list ->
                (list.adapter as? SearchAdapter)?.items?.indexOfFirst { (it as? SearchAdapter.Entry.Result)?.poiViewModel?.takeIf { vm -> vm.pointOfInterest !is FavoritePointOfInterest }?.name?.format() == name }
                    ?.takeIf { it >= 0 }?.let { list.scrollToPosition(it); list.findViewHolderForAdapterPosition(it)?.itemView?.performClick() } == true
            }
        })
        var card: POIDetailCardFragment<*>? = null
        assertTrue("no card; on screen: ${app.texts()}", app.settleUntil {
            card = app.fragment<MapSearchFragment>()?.childFragmentManager?.fragments?.filterIsInstance<POIDetailCardFragment<*>>()
                ?.firstOrNull { it.isResumed && it.view?.isShown == true && it.viewModel.name.format() == name }
            card != null
        })
        return app to card!!
    }
}
