/*
 * The kinds of wifi CarWifiManager tells apart: the car infotainment generations found by subnet
 * and DNS search domain, the phone's own access point, and the two non-car outcomes.
 */
package technology.cariad.cat.reachability

enum class CarWifiType {
    NO_CAR_WIFI,
    POSSIBLE_3GPLUS_WIFI,
    MIB1,
    MIB2,
    MIB2P,
    MIB3,
    CON_BOX,
    C20,
    MIB_ACCESS_POINT,
}
