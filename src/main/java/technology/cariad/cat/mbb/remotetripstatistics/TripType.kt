/*
 * The kinds of trip statistics the vehicle keeps: since the last start, long term, and per refuelling
 * cycle.
 */
package technology.cariad.cat.mbb.remotetripstatistics

import technology.cariad.cat.utility.json.StringEnum

enum class TripType(override val value: String) : StringEnum {
    SHORT_TERM("shortTerm"),
    LONG_TERM("longTerm"),
    CYCLIC("cyclic")
}
