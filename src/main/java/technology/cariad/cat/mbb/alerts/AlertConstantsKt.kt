/*
 * Endpoint templates for geofencing, speed and valet alerts, each with brand, country and vin
 * placeholders.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.MBBEndpoint

val geofencingEndpoint = MBBEndpoint("bs/geofencing/v1/{brand}/{country}/vehicles/{vin}/")
val speedAlertEndpoint = MBBEndpoint("bs/speedalert/v1/{brand}/{country}/vehicles/{vin}/")
val valetAlertEndpoint = MBBEndpoint("bs/valetalert/v1/{brand}/{country}/vehicles/{vin}/")
