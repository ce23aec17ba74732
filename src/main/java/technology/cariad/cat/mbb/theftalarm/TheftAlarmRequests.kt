/*
 * Defines the endpoint path template, with brand, country and vin placeholders, shared by the
 * theft alarm requests.
 */
package technology.cariad.cat.mbb.theftalarm

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint: MBBEndpoint = MBBEndpoint("bs/dwap/v1/{brand}/{country}/vehicles/{vin}/")
