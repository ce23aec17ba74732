/*
 * Wraps a calendar event as an external CALENDAR point of interest at a given coordinate and
 * address. Its photo and details loadables both complete at once through the companion loaders.
 * The photo is always empty, and the details are built from the same event.
 */
package uk.co.obtenix.mybentley.navigation.poi.data.model

import java.time.OffsetDateTime
import technology.cariad.cat.calendar.CalendarEvent
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.geokit.ResolvedAddress
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.util.kotlin.fromEpochMillisUtc
import uk.co.obtenix.mybentley.util.loadables.DefaultLoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.ResultCallback
import technology.cariad.cat.utility.error.SDKError

/**
 * The id joins event id, start millis and title with no separator. For example, id 7, start 1000
 * and title Lunch give 71000Lunch, so repeats of one event differ by their start.
 */
class CalendarPointOfInterest(
    val calendarEvent: CalendarEvent,
    coordinate: Coordinate,
    resolvedAddress: ResolvedAddress
) :
    PointOfInterest(
        kind = PointOfInterest.Kind.CALENDAR,
        provider = POIProvider.EXTERNAL,
        uniqueId = calendarEvent.id.toString() + calendarEvent.begin.toString() + calendarEvent.title,
        name = calendarEvent.title,
        coordinate = coordinate,
        address = resolvedAddress
    ) {

    companion object {
        private fun loadDetails(x: CalendarPointOfInterest, it: ResultCallback<CalendarDetails?, SDKError>) =
            it(Success(CalendarDetails(x.calendarEvent)))
        // Calendar events have no photo
        private fun loadPhoto(it: ResultCallback<PointOfInterest.Photo?, SDKError>) = it(Success(null))
    }

    class CalendarDetails(calendarEvent: CalendarEvent) : PointOfInterest.Details() {
        val title = calendarEvent.title
        val description = calendarEvent.description
    }

    override val photoLoadable = DefaultLoadableWithResult<Photo?, SDKError>("PointOfInterest Photo", null) { loadPhoto(it) }
    /**
     * Unlike photoLoadable, the second argument here is a ready result holding details from the
     * event, and a reload calls loadDetails to build them again.
     */
    override val detailsLoadable = DefaultLoadableWithResult<CalendarDetails?, SDKError>("CalendarDetails", LoadableResult(CalendarDetails(calendarEvent), null)) { loadDetails(this, it) }

    val startDateTime: OffsetDateTime
        get() = calendarEvent.begin.fromEpochMillisUtc()
}
