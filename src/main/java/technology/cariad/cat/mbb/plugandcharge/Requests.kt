/*
 * Defines the shared base path for Plug and Charge requests.
 */
package technology.cariad.cat.mbb.plugandcharge

import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint(
    path = "bs/pnc/v1/"
)
