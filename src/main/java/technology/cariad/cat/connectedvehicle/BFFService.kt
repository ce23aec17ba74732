/*
 * Names the backend-for-frontend services and endpoint versions whose path segments make up the
 * connected-vehicle URLs, e.g. "<base>/vehicle/v1".
 */
package technology.cariad.cat.connectedvehicle

enum class BFFService(val rawValue: String) {
    VEHICLE("vehicle"),
}

enum class BFFEndpointVersion(val rawValue: String) {
    V1("v1"),
    V2("v2"),
    V3("v3"),
}
