/*
 * Endpoint template shared by the remote heating requests.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.mbb.MBBEndpoint

val endpoint = MBBEndpoint("bs/rs/v1/{brand}/{country}/vehicles/{vin}/")
