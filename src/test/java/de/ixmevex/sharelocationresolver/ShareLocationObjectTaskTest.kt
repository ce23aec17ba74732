/*
 * Drives ShareLocationObjectTask with intents as other apps send them: shared plain text, a geo
 * Uri, a maps link with and without a destination, a contact card and an image. The test checks
 * the type and place each resolves to, or the error it is refused with. The task sits on an
 * AddressManager wrapped around a stub resolver, which records every query and answers each one
 * with the same single address, so each test also checks which string reached geocoding. resolve
 * runs one intent and waits for its callback while pumping the main looper.
 */
package de.ixmevex.sharelocationresolver

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import technology.cariad.cat.geokit.AddressManager
import technology.cariad.cat.geokit.AddressResolver
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.GeoRegion
import technology.cariad.cat.geokit.LanguageSpec
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class ShareLocationObjectTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The queries in arrival order; a coordinate query is recorded as latitude, comma, longitude.
     */
    private val asked = mutableListOf<String>()

    // The geocoding service behind the app's AddressManager: every query resolves to the factory.
    private val geocoder = object : AddressResolver {
        // The handler is called before answer returns, so each query is recorded and answered
        // synchronously.
        private fun answer(query: String, handler: (Result<List<ResolvedAddress>, SDKError>) -> Unit) {
            asked += query
            handler(Success(listOf(ResolvedAddress(Coordinate(53.09, -2.47), null, null).apply {
                putValue(ResolvedAddress.Key.city, "Crewe")
            })))
        }
        override fun resolveCoordinate(coordinate: Coordinate, language: LanguageSpec, maxResults: Int,
            completionHandler: CompletionHandler?, resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit) =
            answer("${coordinate.latitude},${coordinate.longitude}", resultHandler)
        override fun resolveAddress(address: String, language: LanguageSpec, geoRegion: GeoRegion?, maxResults: Int,
            completionHandler: CompletionHandler?, resultHandler: (Result<List<ResolvedAddress>, SDKError>) -> Unit) =
            answer(address, resultHandler)
        // Does nothing; the stub always answers at once.
        override fun setImmediate(immediately: Boolean) = Unit
    }

    /**
     * The callback may come on another thread, so a blocking queue hands the result back to the
     * test thread.
     */
    private fun resolve(intent: Intent): Result<List<ShareLocationObject>, ShareLocationErrorCode> {
        val results = LinkedBlockingQueue<Result<List<ShareLocationObject>, ShareLocationErrorCode>>()
        ShareLocationObjectTask(context, AddressManager(context, geocoder)).handleIntent(intent) { results.put(it) }
        // Some steps finish on the main thread, whose looper the test runs.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            results.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no result")
    }

    @Test
    fun sharedTextIsGeocodedAsAnAddress() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Factory").putExtra(Intent.EXTRA_TEXT, "Pyms Lane, Crewe")
        // The clip data carries the same text as EXTRA_TEXT.
        intent.clipData = ClipData.newPlainText("Factory", "Pyms Lane, Crewe")
        val shared = (resolve(intent) as Success).result.single()
        assertEquals(ShareLocationType.UNKNOWN, shared.type)
        assertEquals("Crewe", shared.address!!.getValue(ResolvedAddress.Key.city))
        // The query is exactly the shared text; the subject is not part of it.
        assertEquals(listOf("Pyms Lane, Crewe"), asked)
    }

    @Test
    fun aGeoUriIsReverseGeocodedAtItsCoordinate() {
        // The geo Uri's coordinate is reverse geocoded, and the recorded query shows latitude
        // first.
        val shared = (resolve(Intent(Intent.ACTION_VIEW, Uri.parse("geo:53.09,-2.47"))) as Success).result.single()
        assertEquals(ShareLocationType.GEO, shared.type)
        assertEquals(53.09, shared.poiCoordinate!!.latitude, 1e-9)
        assertEquals(listOf("53.09,-2.47"), asked)
    }

    @Test
    fun aMapsLinkIsGeocodedFromItsDestination() {
        // The destination is taken from the daddr parameter; its '+' signs decode to spaces, so
        // the query equals the plain-text case.
        val link = Uri.parse("https://maps.google.com/maps?daddr=Pyms+Lane,+Crewe")
        val shared = (resolve(Intent(Intent.ACTION_VIEW, link)) as Success).result.single()
        assertEquals(ShareLocationType.NAVIGATION, shared.type)
        assertEquals(listOf("Pyms Lane, Crewe"), asked)
    }

    @Test
    fun aSharedContactCardAndAMapsLinkWithoutDestinationAreAnswered() {
        // A contacts app shares its card as a content Uri in EXTRA_STREAM.
        val card = Uri.parse("content://com.android.contacts/contacts/as_vcard/factory")
        // Makes Robolectric's content resolver answer this Uri with the given vCard text.
        shadowOf(context.contentResolver).registerInputStream(card,
            "BEGIN:VCARD\nVERSION:3.0\nFN:Factory\nADR;TYPE=WORK:;;Pyms Lane;Crewe;;CW1 3PL;UK\nEND:VCARD\n".byteInputStream())
        val vCard = resolve(Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, card))
        // The ADR fields are joined with single spaces. The empty field between the city and the
        // postal code leaves two spaces, while the leading empty fields leave none.
        assertEquals(listOf("Pyms Lane Crewe  CW1 3PL UK"), asked)
        val shared = (vCard as Success).result.single()
        assertEquals(ShareLocationType.VCARD, shared.type)
        // The title comes from the FN line.
        assertEquals("Factory", shared.poiTitle)

        val link = Uri.parse("https://maps.google.com/maps?ll=53.09,-2.47")
        val result = resolve(Intent(Intent.ACTION_VIEW, link))
        // A link with only ll and no destination comes back as a RESOLVING_LOCATION failure
        // instead of a place.
        assertEquals(ShareLocationErrorCode.RESOLVING_LOCATION, (result as Failure).error)
    }

    @Test
    fun anotherSharedTypeIsRefused() {
        // Sharing an image type ends in INTENT_INVALID.
        val result = resolve(Intent(Intent.ACTION_SEND).setType("image/png"))
        assertEquals(ShareLocationErrorCode.INTENT_INVALID, (result as Failure).error)
    }
}
