/*
 * Shared constants for car finder requests: the accepted media type and the endpoint template with
 * brand, country and vin segments.
 */
package technology.cariad.cat.mbb.carfinder

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.mbb.MBBEndpoint

val carFinderContentType = ContentType("application/vnd.vwg.mbb.CarFinderService_v2_0_1+json")

val carFinderEndpoint = MBBEndpoint("bs/cf/v1/{brand}/{country}/vehicles/{vin}/")
