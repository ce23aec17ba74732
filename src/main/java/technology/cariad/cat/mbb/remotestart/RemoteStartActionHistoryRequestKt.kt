package technology.cariad.cat.mbb.remotestart

import technology.cariad.cat.mbb.MBBEndpoint

/** Endpoint of the remote start action history request. */
val endpoint = MBBEndpoint("bs/remotestart/v1/vehicles/{vin}/")
