/*
 * Defines the departure timer endpoint template that both request types extend.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint(path = "bs/departuretimer/v1/{brand}/{country}/vehicles/{vin}/")
