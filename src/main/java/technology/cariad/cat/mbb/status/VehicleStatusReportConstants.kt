/*
 * Holds the shared base path for the status-report requests, which append their own sub-paths
 * after the trailing slash.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint("bs/vsr/v1/{brand}/{country}/vehicles/{vin}/")
