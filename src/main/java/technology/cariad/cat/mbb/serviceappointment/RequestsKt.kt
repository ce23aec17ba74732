/*
 * Holds the endpoint template and the accepted media type that all service appointment requests in
 * this package share.
 */
@file:JvmName("RequestsKt")

package technology.cariad.cat.mbb.serviceappointment

import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.mbb.MBBEndpoint

internal val endpoint = MBBEndpoint("bs/otv/v1/{brand}/{country}/vehicles/{vin}/")

internal val contentTypes = setOf(ContentType("application/vnd.vwg.mbb.onlineTerminvereinbarung_v2_0_1+json"))
