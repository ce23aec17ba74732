package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.mbb.MBBEndpoint

/**
 * Path template shared by all vehicle tracking requests, with brand, country and vin placeholders.
 */
internal val vehicleEndpoint = MBBEndpoint("vts/fal/v1/{brand}/{country}/vehicles/{vin}/")
