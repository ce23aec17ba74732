/*
 * Path templates for the battery charge service, with {brand}, {country} and {vin} placeholders,
 * shared by this package's requests.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import technology.cariad.cat.mbb.MBBEndpoint

val brandCountryEndpoint = MBBEndpoint("bs/batterycharge/v1/{brand}/{country}/vehicles/{vin}/")
val vehicleEndpoint = MBBEndpoint("bs/batterycharge/v1/vehicles/{vin}/")
