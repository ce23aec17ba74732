/*
 * A destination as the My Destinations in-car app reads it: identity, position, address parts,
 * contact data, opening hours by weekday and the images shown in the list and preview.
 */
package technology.cariad.cat.rhmi.mydestinations

import android.content.Context
import android.graphics.Bitmap

interface MyDestination {

    val id: String
    val type: Type
    val title: String
    val name: String
    val latitude: Double
    val longitude: Double
    val address: String?
    val streetName: String?
    val city: String?
    val town: String?
    val postalCode: String?
    val country: String?
    val phoneNumber: String?
    val website: String?
    val rating: Double?
    val showGoogleLogo: Boolean?
    val isOpen: Boolean?
    val isAllDay: Boolean?
    val openingHoursByDay: Map<Weekday, List<OpeningHour>?>?
    val hasImage: Boolean

    fun subtitle(): String?

    fun createListImage(context: Context, width: Int, height: Int): Bitmap

    fun createPreviewImage(context: Context, width: Int, height: Int): Bitmap?

    /**
     * The value is written as the destination's type into the nodes sent to the car.
     */
    enum class Type(val value: String) {
        GooglePlace("googlePlace"),
        Custom("custom")
    }

    enum class Weekday { MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY }

    /**
     * One opening period of a day; a missing start or end is an open-ended slot.
     */
    interface OpeningHour {
        val start: Time?
        val end: Time?

        data class Time(val hour: Int, val minute: Int)
    }
}
