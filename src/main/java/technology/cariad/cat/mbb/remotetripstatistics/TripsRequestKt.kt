/*
 * Declares the shared endpoint template under which trip statistics request paths are built.
 */
@file:JvmName("TripsRequestKt")

package technology.cariad.cat.mbb.remotetripstatistics

import technology.cariad.cat.mbb.MBBEndpoint

val euTripStatisticsEndpoint: MBBEndpoint = MBBEndpoint("bs/tripstatistics/v1/{brand}/{country}/vehicles/{vin}/")
