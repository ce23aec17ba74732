/*
 * The My Destinations in-car app lists the user's destinations from its provider.
 */
package technology.cariad.cat.rhmi.mydestinations

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyDestinationsAppTest {

    /**
     * A minimal MyDestination with fixed Munich coordinates, city and address; every other
     * optional detail is null and it has no image.
     */
    private class Place(override val id: String, override val title: String) : MyDestination {
        override val type = MyDestination.Type.Custom
        override val name = title
        override val latitude = 48.1
        override val longitude = 11.5
        override val address: String? = "Main Street 1, Munich"
        override val streetName: String? = null
        override val city: String? = "Munich"
        override val town: String? = null
        override val postalCode: String? = null
        override val country: String? = null
        override val phoneNumber: String? = null
        override val website: String? = null
        override val rating: Double? = null
        override val showGoogleLogo: Boolean? = null
        override val isOpen: Boolean? = null
        override val isAllDay: Boolean? = null
        override val openingHoursByDay: Map<MyDestination.Weekday, List<MyDestination.OpeningHour>?>? = null
        override val hasImage = false
        override fun subtitle(): String? = address
        /**
         * The list image is a blank bitmap of exactly the size asked for.
         */
        override fun createListImage(context: Context, width: Int, height: Int): Bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        override fun createPreviewImage(context: Context, width: Int, height: Int): Bitmap? = null
    }

    @Test
    fun listsTheUsersDestinations() {
        // The second title contains a pipe, and the assertion below expects it doubled ("Office ||
        // HQ") in the rendered list.
        val places = listOf(Place("custom_1", "Home"), Place("custom_2", "Office | HQ"))
        val provider = object : MyDestinationsProvider {
            // The changes flow never emits in this test; the list is read only from destinations.
            override val changes = MutableSharedFlow<MyDestinationsProvider>()
            // Looks a destination up by id, giving null for an unknown id.
            override fun getDestination(id: String) = places.firstOrNull { it.id == id }
            override val destinations: List<MyDestination> = places
        }
        // An anonymous subclass supplies the two text methods, both returning the title, and takes
        // its app package from the assets URI.
        val app = object : MyDestinationsApp(
            RuntimeEnvironment.getApplication(),
            Uri.parse("assets://MyDestinationsBentley.rhmiapp"),
            provider
        ) {
            override fun getPreviewText(myDestination: MyDestination) = myDestination.title
            override fun getDetailText(myDestination: MyDestination) = myDestination.title
        }

        // Serves the list path with empty parameters; the !! fails the test when serve returns no
        // response.
        val response = app.serve("list/myDestinations", Bundle(), null)!!

        assertEquals(200, response.statusCode)
        val body = String(response.renderedContent2!!)
        assertTrue(body, body.contains("custom_1") && body.contains("Home"))
        // Each destination gets a picture link built from its id, here list/pic/custom_2.
        assertTrue(body, body.contains("Office || HQ") && body.contains("list/pic/custom_2"))
        // close() releases the app once the response has been read.
        app.close()
    }
}
