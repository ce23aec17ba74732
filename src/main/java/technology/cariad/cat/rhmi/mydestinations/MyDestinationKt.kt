/*
 * Builds the RHMI node trees that describe a MyDestination for list, detail and preview screens.
 * createDetailNode and createPreviewNode both render opening hours by walking the days from Monday
 * to Sunday. The detail path goes through createOpeningTimesNode and appendDayOpeningTimes and
 * produces oneOpeningTime dictionaries. The preview path goes through appendDayTableRows and
 * produces text rows in a table2 array. Both per-day helpers format each slot with
 * formatOpeningHour and take day names from a DateFormatSymbols weekdays array indexed by Calendar
 * day constants. Localized labels come from RhmiAppBundle app info values, and every call builds
 * fresh nodes with no shared state.
 */
@file:JvmName("MyDestinationKt")

package technology.cariad.cat.rhmi.mydestinations

import android.util.Pair
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale
import technology.cariad.cat.rhmi.app.RhmiAppBundle
import technology.cariad.cat.rhmi.client.response.node.ArrayNode
import technology.cariad.cat.rhmi.client.response.node.DictionaryNode
import technology.cariad.cat.rhmi.client.response.node.StringNode
import technology.cariad.cat.rhmi.mydestinations.MyDestination.OpeningHour
import technology.cariad.cat.rhmi.mydestinations.MyDestination.Weekday
import technology.cariad.cat.utility.extensions.toHexString

/**
 * Appends one oneOpeningTime dictionary per slot of the given weekday to openingTimesNode. It adds
 * nothing when openingHoursByDay is null or has no entry for that day. weekdayDisplayNames must be
 * indexable by Calendar day constants (1 to 7), as DateFormatSymbols.weekdays is.
 */
fun MyDestination.appendDayOpeningTimes(
    rhmiAppBundle: RhmiAppBundle,
    openingTimesNode: ArrayNode,
    weekdayDisplayNames: Array<String>,
    weekday: Weekday,
    use24HourFormat: Boolean,
    vehicleLocale: Locale,
) {
    val dayOpeningTimes = openingHoursByDay?.get(weekday) ?: emptyList()
    // This is a var because it is blanked after the first slot. A day with two slots gives one row
    // with the day name and the first time span, then a row with an empty day and the second span.
    var dayDisplayName = weekdayDisplayNames[weekday.toCalendarWeekday()]

    for (openingHour in dayOpeningTimes) {
        val openingHourDisplayString = formatOpeningHour(rhmiAppBundle, openingHour, use24HourFormat, vehicleLocale)

        val openingTimesNodes = DictionaryNode("oneOpeningTime")
        // Compared against the device's current day, so every slot of today, including those with
        // a blank day name, gets the string "true".
        openingTimesNodes.putString("isToday", "${weekday == getToday()}")
        openingTimesNodes.putString("day", dayDisplayName)
        openingTimesNodes.putString("timeSlot", openingHourDisplayString)
        openingTimesNode.addChild(openingTimesNodes)

        // Display the weekday only once. After iterating over one day, there will be empty lines for
        // days which have more than one opening time.
        dayDisplayName = ""
    }
}

/**
 * Preview counterpart of appendDayOpeningTimes: each slot becomes a row holding a single text
 * column instead of a dictionary.
 */
fun MyDestination.appendDayTableRows(
    table2Node: ArrayNode,
    rhmiAppBundle: RhmiAppBundle,
    weekdayDisplayNames: Array<String>,
    weekday: Weekday,
    use24HourFormat: Boolean,
    vehicleLocale: Locale
) {
    val dayOpeningTimes = openingHoursByDay?.get(weekday) ?: emptyList()
    var dayDisplayName = weekdayDisplayNames[weekday.toCalendarWeekday()]

    for (openingHour in dayOpeningTimes) {
        val openingHourDisplayString = formatOpeningHour(rhmiAppBundle, openingHour, use24HourFormat, vehicleLocale)

        // After the first slot the day name is empty, so later rows of the same day read " // "
        // followed by the time span.
        val text = StringNode("column", "$dayDisplayName // $openingHourDisplayString")
        text.addAttributes(Pair("type", "text"))
        val row = ArrayNode("row", "column")
        row.addChild(text)
        table2Node.addChild(row)

        // Display the weekday only once. After iterating over one day, there will be empty lines for
        // days which have more than one opening time.
        dayDisplayName = ""
    }
}

/**
 * Optional fields behave differently. streetName and phoneNumber fall back to an empty string,
 * website is written only when non-blank, and rating and showGoogleLogo are written only when
 * non-null. ttsPhoneNumber receives the same raw phone number as phoneNumber.
 */
fun MyDestination.createDetailNode(rhmiAppBundle: RhmiAppBundle, vehicleLocale: Locale, use24HourFormat: Boolean, ttsString: String?): DictionaryNode {
    val detailNode = DictionaryNode("myDestinationObject")
    detailNode.putString("identifier", this.id)
    detailNode.putString("title", this.title)
    detailNode.putNumber("latitude", this.latitude)
    detailNode.putNumber("longitude", this.longitude)
    detailNode.putString("address", this.address)
    detailNode.putString("streetName", this.streetName ?: "")
    detailNode.putString("city", this.city)
    detailNode.putString("type", this.type.value)
    this.showGoogleLogo?.let { detailNode.putBoolean("showGoogleLogo", it) }
    detailNode.putString("phoneNumber", this.phoneNumber ?: "")
    detailNode.putString("ttsPhoneNumber", this.phoneNumber ?: "")
    this.website?.takeIf { it.isNotBlank() }?.let {
        detailNode.putString("website", it)
    }
    this.rating?.let {
        detailNode.putNumber("rating", it)
    }
    detailNode.putString(
        "openingState",
        when (this.isOpen) {
            true -> rhmiAppBundle.getAppInfoValue("MYD_OPENINGSTATE_open")
            false -> rhmiAppBundle.getAppInfoValue("MYD_OPENINGSTATE_closed")
            null -> rhmiAppBundle.getAppInfoValue("MYD_OPENINGTIMES_no_info")
        }
    )
    detailNode.addChild(this.createOpeningTimesNode(rhmiAppBundle, vehicleLocale, use24HourFormat))
    detailNode.putString("ttsGeneral", ttsString ?: "")
    return detailNode
}

/**
 * Builds a display string from an optional start and end. With both it gives "start - end", with
 * only start it gives the all-day label, with only end it gives the end time alone, and with
 * neither it gives "".
 */
fun formatOpeningHour(
    rhmiAppBundle: RhmiAppBundle,
    openingHour: OpeningHour,
    shouldUse24hFormat: Boolean,
    vehicleLocale: Locale,
): String {
    // The 24-hour flag works only through the locale choice. With true the output follows the
    // vehicle locale's own short time pattern, and with false US short style gives 12-hour times
    // with AM/PM.
    val locale = if (shouldUse24hFormat) vehicleLocale else Locale.US
    val calendarFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, locale)

    val start = openingHour.start?.toDate()
    val end = openingHour.end?.toDate()

    return when {
        start != null && end != null -> "${calendarFormatter.format(start)} - ${calendarFormatter.format(end)}"
        // The return inside the elvis exits formatOpeningHour with "" when the all-day label is
        // missing.
        start != null -> rhmiAppBundle.getAppInfoValue("MYD_DETAILS_allday") ?: return ""
        end != null -> calendarFormatter.format(end)
        else -> ""
    }
}

/**
 * Starts from the current date and time and overwrites only hour and minute, so seconds and date
 * stay as of now. The short time format shows only hours and minutes, so hour 9 and minute 30
 * print as the locale's form of 9:30.
 */
fun OpeningHour.Time.toDate(): Date {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, this.hour)
    calendar.set(Calendar.MINUTE, this.minute)
    return calendar.time
}

/**
 * Calendar uses SUNDAY = 1 through SATURDAY = 7. MONDAY therefore maps to 2, and the result is
 * used as an index into DateFormatSymbols.weekdays.
 */
fun Weekday.toCalendarWeekday(): Int {
    return when (this) {
        Weekday.MONDAY -> Calendar.MONDAY
        Weekday.TUESDAY -> Calendar.TUESDAY
        Weekday.WEDNESDAY -> Calendar.WEDNESDAY
        Weekday.THURSDAY -> Calendar.THURSDAY
        Weekday.FRIDAY -> Calendar.FRIDAY
        Weekday.SATURDAY -> Calendar.SATURDAY
        Weekday.SUNDAY -> Calendar.SUNDAY
    }
}

/**
 * Unlike the detail node, the title here is escaped and there are no opening times.
 */
fun MyDestination.createListNode(): DictionaryNode {
    val listNode = DictionaryNode("myDestinationObject")
    listNode.putString("identifier", this.id)
    listNode.putString("title", escapeTableText(this.title))
    listNode.putNumber("latitude", this.latitude)
    listNode.putNumber("longitude", this.longitude)
    listNode.putString("address", this.address)
    listNode.putString("type", this.type.value)
    this.showGoogleLogo?.let { listNode.putBoolean("showGoogleLogo", it) }

    // For id "42" the path is "list/pic/42". It serves as both the icon URL and, through
    // String.hashCode, the checksum, so the checksum changes only when the id does.
    val checksum = "list/pic/${this.id}"

    listNode.putString("iconURL", checksum)
    listNode.putNumber("iconChecksum", checksum.hashCode())

    return listNode
}

/**
 * When isAllDay is true the result is a single entry: the day is the all-day label, isToday is
 * "true" and timeSlot is empty. When isAllDay is false or null the full week is listed starting on
 * Monday, and the array stays empty if openingHoursByDay is null.
 */
fun MyDestination.createOpeningTimesNode(rhmiAppBundle: RhmiAppBundle, vehicleLocale: Locale, use24HourFormat: Boolean): ArrayNode {
    if (this.isAllDay == true) {
        val openingTimesNode = DictionaryNode("oneOpeningTime")
        openingTimesNode.putString("isToday", "true")
        openingTimesNode.putString("day", rhmiAppBundle.getAppInfoValue("MYD_DETAILS_allday"))
        openingTimesNode.putString("timeSlot", "")

        val openingTimesArrayNode = ArrayNode("openingTimes", "oneOpeningTime")
        openingTimesArrayNode.addChild(openingTimesNode)
        return openingTimesArrayNode
    } else {
        // Day names come from the vehicle locale, not the device locale.
        val weekdayDisplayNames = DateFormatSymbols(vehicleLocale).weekdays

        val node = ArrayNode("openingTimes", "oneOpeningTime")

        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.MONDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.TUESDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.WEDNESDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.THURSDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.FRIDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.SATURDAY, use24HourFormat, vehicleLocale)
        this.appendDayOpeningTimes(rhmiAppBundle, node, weekdayDisplayNames, Weekday.SUNDAY, use24HourFormat, vehicleLocale)

        return node
    }
}

/**
 * Assembles the preview dictionary from these parts: a map, a navigation button, an optional phone
 * button, a website comment, an image, an opening-hours table and TTS content.
 */
fun MyDestination.createPreviewNode(rhmiAppBundle: RhmiAppBundle, vehicleLocale: Locale, use24HourFormat: Boolean, ttsString: String?): DictionaryNode {
    // name, lat and lon are always present, while country, city and zip are added only when known.
    // The city attribute is filled from town.
    val attributes = mutableMapOf("name" to this.name, "lat" to this.latitude.toString(), "lon" to this.longitude.toString())
    this.country?.let { attributes["country"] = it }
    this.town?.let { attributes["city"] = it }
    this.postalCode?.let { attributes["zip"] = it }
    val naviNode = DictionaryNode("buttonNavLocation")
    naviNode.addAttributes(*attributes.map { Pair(it.key, it.value) }.toTypedArray())
    val map = DictionaryNode("previewMap")
    map.addAttributes(
        Pair("lat", this.latitude.toString()),
        Pair("lon", this.longitude.toString())
    )
    val preview = DictionaryNode("preview")
    preview.addAttributes(Pair("gridId", "myDestinationGrid"))
    preview.putString("title", escapeTableText(this.title))
    preview.addChild(map)
    preview.addChild(naviNode)
    this.phoneNumber?.takeIf { it.isNotBlank() }?.let { number ->
        preview.putString("buttonPhoneCall", number)
    }
    this.website?.takeIf { it.isNotBlank() }?.let {
        val website = DictionaryNode("comment")
        website.addAttributes(
            Pair("imageUrl", "pic/web_icon.png"),
            Pair("imageChecksum", "pic/web_icon.png".toHexString()),
            Pair("profileName", this.website)
        )
        val commentList = ArrayNode("commentList", "comment")
        commentList.addChild(website)
        preview.addChild(commentList)
    }
    if(this.hasImage) {
        // The path doubles as the checksum, so it changes only when the id changes.
        val imagePath = "preview/pic/$id"
        val image = StringNode("image", imagePath)
        image.addAttributes(Pair("checksum", imagePath))
        val imageList = ArrayNode("imageList", "image")
        imageList.addChild(image)
        preview.addChild(imageList)
    }
    // The whole table depends on openingHoursByDay being non-null. An all-day destination with a
    // null map therefore gets no table here, while createDetailNode checks isAllDay first.
    if(this.openingHoursByDay != null) {
        val table = ArrayNode("table2", "row")
        // The first row is this heading label, with " // " and the open or closed label appended.
        // A null isOpen leaves the bare heading.
        var openingState = rhmiAppBundle.getAppInfoValue("MYD_OPENINGTIMES")
        when (this.isOpen) {
            true -> {
                openingState = "$openingState // ${rhmiAppBundle.getAppInfoValue("MYD_OPENINGSTATE_open")}"
            }
            false -> {
                openingState = "$openingState // ${rhmiAppBundle.getAppInfoValue("MYD_OPENINGSTATE_closed")}"
            }
            else -> {}
        }
        val openingStateNode = StringNode("column", openingState)
        openingStateNode.addAttributes(Pair("type", "text"))
        val statusRow = ArrayNode("row", "column")
        statusRow.addChild(openingStateNode)
        table.addChild(statusRow)
        if (this.isAllDay == true) {
            val allDayNode = StringNode("column", rhmiAppBundle.getAppInfoValue("MYD_DETAILS_allday"))
            allDayNode.addAttributes(Pair("type", "text"))
            val allDayRow = ArrayNode("row", "column")
            allDayRow.addChild(allDayNode)
            table.addChild(allDayRow)
        } else {
            val weekdayDisplayNames = DateFormatSymbols(vehicleLocale).weekdays
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.MONDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.TUESDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.WEDNESDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.THURSDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.FRIDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.SATURDAY, use24HourFormat, vehicleLocale)
            this.appendDayTableRows(table, rhmiAppBundle, weekdayDisplayNames, Weekday.SUNDAY, use24HourFormat, vehicleLocale)
        }
        preview.addChild(table)
    }
    preview.putString("ttsContent", ttsString ?: "")
    return preview
}

/**
 * Doubles every pipe and turns each newline into a comma, so "A|B\nC" becomes "A||B,C". It is
 * applied to list and preview titles but not to the detail title.
 */
fun escapeTableText(string: String): String {
    return string.replace("|", "||").replace("\n", ",")
}

/**
 * Reads DAY_OF_WEEK from a default Calendar in the device time zone. The else branch can only be
 * reached by Calendar.SUNDAY.
 */
fun getToday(): Weekday = when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
    Calendar.MONDAY -> Weekday.MONDAY
    Calendar.TUESDAY -> Weekday.TUESDAY
    Calendar.WEDNESDAY -> Weekday.WEDNESDAY
    Calendar.THURSDAY -> Weekday.THURSDAY
    Calendar.FRIDAY -> Weekday.FRIDAY
    Calendar.SATURDAY -> Weekday.SATURDAY
    else -> Weekday.SUNDAY
}
