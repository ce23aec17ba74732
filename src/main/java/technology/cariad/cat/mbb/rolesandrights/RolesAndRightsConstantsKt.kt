/*
 * Holds the roles-and-rights endpoint paths, with {vin} and {userId} placeholders filled in
 * elsewhere.
 */
@file:JvmName("RolesAndRightsConstantsKt")

package technology.cariad.cat.mbb.rolesandrights

import technology.cariad.cat.mbb.MBBEndpoint

internal val authorizationVehicleEndpoint = MBBEndpoint("rolesrights/authorization/v2/vehicles/{vin}/")

private val securityPinV1Endpoint = MBBEndpoint("rolesrights/").appendPath("securitypin/v1/")

internal val securityPinV2UserEndpoint = MBBEndpoint("rolesrights/").appendPath("securitypin/v2/users/{userId}")

/**
 * This resolves to rolesrights/securitypin/v2/users/{userId}/spin. The challenged and restored
 * requests append their own suffix to it.
 */
val spinV2Endpoint = securityPinV2UserEndpoint.appendPath("/spin")

internal val serviceStatusEndpoint =
    MBBEndpoint(
        "subscriptionmanagement/servicestatus/v2/vehicles/{vin}/"
    )
