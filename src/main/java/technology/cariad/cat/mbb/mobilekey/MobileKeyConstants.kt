/*
 * Holds the mobile key base path and a vehicle path with brand, country and VIN placeholders.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.mbb.MBBEndpoint

public val baseEndpoint = MBBEndpoint("bs/mobilekey/v1/")

public val vehicleEndpoint = MBBEndpoint("bs/mobilekey/v1/{brand}/{country}/vehicles/{vin}/")
