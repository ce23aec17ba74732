/*
 * Job 90 (the POI card) from the app's start: demo sign-in, the Navigation tab, a search for
 * "Demo" and a tap on the place open its card in the search screen's bottom sheet, with the
 * place's name, address, rating and phone from the demo backend (navigation-places). Tested: the
 * card's view, open in Maps and call (the intents Robolectric records), the favourite: its button
 * shows while a head unit is connected (a stand-in here); a tap saves the place through PoiSync
 * (navigation-poisync, which keeps what is sent), after which it is the card's favourite and the
 * favourites list it, as the in-car My Destinations app does once when it opens, and a second tap
 * deletes it again; then the send-to-car button, which saves the place as the card's My Destination
 * through PoiSync (the demo's location lookup finds none, so it is created), once: My Destinations
 * and the in-car app list it once. The card's link text views need DeviceLinkMovementMethod (see
 * there).
 */
package uk.co.obtenix.mybentley.navigation

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.ImageButton
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.OEM
import technology.cariad.cat.rhmi.service.vehicledata.HmiBase
import technology.cariad.cat.rhmi.service.vehicledata.HmiPlatform
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import uk.co.obtenix.mybentley.DemoApp
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.navigation.NavigationJobsTest.Companion.openMap
import uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment.POIDetailCardFragment
import uk.co.obtenix.mybentley.navigation.search.ui.MapSearchFragment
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
        // A head unit connected to the phone (a stand-in for the car's): the card offers the favourite only then.
        RhmiManager.vehicleDataRegistry.connectVehicle(Vehicle(oem = OEM.BENTLEY, platform = HmiPlatform.WEBAPPS, hmiBase = HmiBase.MIB1))
        val (app, card) = openCard()
        val favourite = card.requireView().findViewById<ImageButton>(R.id.share_button)!!
        assertTrue(favourite.isShown)
        val favourites = LoginManager.currentUserAccount!!.navigationContext.favoritePOIManager.pois
        favourite.performClick()
        assertTrue("favourites: ${favourites.value.map { it.name }}; on screen: ${app.texts()}", app.settleUntil {
            card.viewModel.favoritePoi.value != null && favourites.value.map { it.name } == listOf("Demo Cafe")
        })
        assertEquals(R.drawable.i, shadowOf(favourite.drawable).createdFromResId)
        // The in-car My Destinations app's list, as the in-car apps build it, opened now: it loads the
        // account's destinations and favourites, where the place is once, as the favourite it was saved as.
        val inCar = MyDestinationsApp.DestinationProvider((RHMIAppManager.getRhmiApps().first() as MyDestinationsApp).destinationManager)
        app.settle()
        assertEquals(listOf("Demo Cafe"), synchronized(inCar) { inCar.destinations.map { it.title } })

        favourite.performClick()
        assertTrue("favourites: ${favourites.value.map { it.name }}", app.settleUntil {
            card.viewModel.favoritePoi.value == null && favourites.value.isEmpty()
        })
        assertEquals(R.drawable.h, shadowOf(favourite.drawable).createdFromResId)

        // Send to car saves the place as the card's My Destination. It comes last: the place it saves
        // stays with the signed-in account, which a later test of this class finds, and a favourite
        // tap there no longer saves.
        assertNull(card.viewModel.myDestinationPoi.value)
        val myDestinations = LoginManager.currentUserAccount!!.navigationContext.myDestinationPOIManager.pois
        card.requireView().findViewById<TextView>(R.id.action_btn)!!.performClick()
        assertTrue("on screen: ${app.texts()}", app.settleUntil { card.viewModel.myDestinationPoi.value != null })
        assertEquals("Demo Cafe", card.viewModel.myDestinationPoi.value!!.name)
        assertTrue("my destinations: ${myDestinations.value.map { it.name }}", app.settleUntil { myDestinations.value.map { it.name } == listOf("Demo Cafe") })
        app.settle()
        assertEquals(listOf("Demo Cafe"), inCar.destinations.map { it.title })
    }

    /** The demo search for "Demo", then a tap on the place: its card in the search screen's sheet. */
    private fun openCard(): Pair<DemoApp, POIDetailCardFragment<*>> {
        val app = openMap()
        app.tapId(R.id.map_search_text)
        app.waitFor("Places")
        assertTrue(app.type("Search", "Demo"))
        app.tap("Demo Cafe")
        var card: POIDetailCardFragment<*>? = null
        assertTrue("no card; on screen: ${app.texts()}", app.settleUntil {
            card = app.fragment<MapSearchFragment>()?.childFragmentManager?.fragments
                ?.filterIsInstance<POIDetailCardFragment<*>>()?.firstOrNull { it.isResumed && it.view?.isShown == true }
            card != null
        })
        assertEquals("Demo Cafe", card!!.viewModel.name.format())
        return app to card!!
    }
}
