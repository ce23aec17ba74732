/*
 * A Ktor-backed UserCapabilitiesRepository that holds the wrapped HTTP client and declares no
 * members of its own.
 */
package technology.cariad.cat.connectedvehicle.usercapabilities

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class UserCapabilitiesRepositoryImplKtor(val httpClientWrapper: HttpClientWrapper.Ktor) : UserCapabilitiesRepository {
}
