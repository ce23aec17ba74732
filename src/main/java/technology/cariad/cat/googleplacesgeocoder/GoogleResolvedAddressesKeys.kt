/*
 * The ResolvedAddress keys under which a Places result keeps what geokit's own keys don't name:
 * the place id, its name and vicinity, and the address component types of the Places service.
 */
package technology.cariad.cat.googleplacesgeocoder

import technology.cariad.cat.geokit.ResolvedAddress

/**
 * Every key's text is its property name without the _KEY suffix, and the component keys spell the
 * Places type in upper case (airport gives AIRPORT), so a new key should follow the same pattern.
 * Each Key is built once, when the object is first used, and shared by every reader. SUBLOCALITY
 * and its levels 1 to 5 are separate keys, as are PARK and PARKING, so a lookup must pick the
 * exact one.
 */
object GoogleResolvedAddressesKeys {
    /**
     * The keys are listed in alphabetical order of their text. The order carries no meaning, so a
     * new key can go wherever the order puts it.
     */
    val AIRPORT_KEY = ResolvedAddress.Key("AIRPORT")
    val BUS_STATION_KEY = ResolvedAddress.Key("BUS_STATION")
    val COLLOQUIAL_AREA_KEY = ResolvedAddress.Key("COLLOQUIAL_AREA")
    val ESTABLISHMENT_KEY = ResolvedAddress.Key("ESTABLISHMENT")
    val FLOOR_KEY = ResolvedAddress.Key("FLOOR")
    val INTERSECTION_KEY = ResolvedAddress.Key("INTERSECTION")
    val NAMED_ADDRESS_KEY = ResolvedAddress.Key("NAMED_ADDRESS")
    val NATURAL_FEATURE_KEY = ResolvedAddress.Key("NATURAL_FEATURE")
    val NEIGHBORHOOD_KEY = ResolvedAddress.Key("NEIGHBORHOOD")
    val PARKING_KEY = ResolvedAddress.Key("PARKING")
    val PARK_KEY = ResolvedAddress.Key("PARK")
    val PLACE_ID_KEY = ResolvedAddress.Key("PLACE_ID")
    val POINT_OF_INTEREST_KEY = ResolvedAddress.Key("POINT_OF_INTEREST")
    val POST_BOX_KEY = ResolvedAddress.Key("POST_BOX")
    val ROOM_KEY = ResolvedAddress.Key("ROOM")
    val STREET_ADDRESS_KEY = ResolvedAddress.Key("STREET_ADDRESS")
    val SUBLOCALITY_KEY = ResolvedAddress.Key("SUBLOCALITY")
    val SUBLOCALITY_LEVEL_1_KEY = ResolvedAddress.Key("SUBLOCALITY_LEVEL_1")
    val SUBLOCALITY_LEVEL_2_KEY = ResolvedAddress.Key("SUBLOCALITY_LEVEL_2")
    val SUBLOCALITY_LEVEL_3_KEY = ResolvedAddress.Key("SUBLOCALITY_LEVEL_3")
    val SUBLOCALITY_LEVEL_4_KEY = ResolvedAddress.Key("SUBLOCALITY_LEVEL_4")
    val SUBLOCALITY_LEVEL_5_KEY = ResolvedAddress.Key("SUBLOCALITY_LEVEL_5")
    val SUBPREMISE_KEY = ResolvedAddress.Key("SUBPREMISE")
    val TRAIN_STATION_KEY = ResolvedAddress.Key("TRAIN_STATION")
    val TRANSIT_STATION_KEY = ResolvedAddress.Key("TRANSIT_STATION")
    val VICINITY_KEY = ResolvedAddress.Key("VICINITY")
    val WARD_KEY = ResolvedAddress.Key("WARD")
}
