/*
 * Defines the internal base endpoint path for profile timer requests, with a vin placeholder.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint("bs/profiletimer/v1/vehicles/{vin}/")
