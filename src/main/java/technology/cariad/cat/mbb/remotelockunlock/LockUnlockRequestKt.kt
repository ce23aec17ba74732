/*
 * Endpoint template shared by every lock/unlock request, with brand, country and vin placeholders.
 */
package technology.cariad.cat.mbb.remotelockunlock

import technology.cariad.cat.mbb.MBBEndpoint

val endpoint = MBBEndpoint("bs/rlu/v1/{brand}/{country}/vehicles/{vin}/")
