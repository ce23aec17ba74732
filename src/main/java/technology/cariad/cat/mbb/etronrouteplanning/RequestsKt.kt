@file:JvmName("RequestsKt")

package technology.cariad.cat.mbb.etronrouteplanning

import technology.cariad.cat.mbb.MBBEndpoint

/** Typed endpoint for E-Tron Route Planning requests. */
internal val etronRoutePlanningEndpoint = MBBEndpoint(
        path = "bs/etronrp/v1/vehicles/{vin}/"
)
