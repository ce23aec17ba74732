/*
 * Holds the climatisation endpoint template that requests in this package extend.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.mbb.MBBEndpoint

internal val climatisationEndpoint = MBBEndpoint("bs/climatisation/v1/{brand}/{country}/vehicles/{vin}/")
