/*
 * Defines one module-internal HTTP header, identified only by its name.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import technology.cariad.cat.httpclient.Header

internal val vinHeader = Header(name = "X-VTSFront-vin")
