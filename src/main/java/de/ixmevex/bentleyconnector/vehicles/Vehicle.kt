/*
 * Models one vehicle as an immutable data record that kotlinx.serialization can encode and decode,
 * with the relationship property converted through the custom UserRoleSerializer.
 */
package de.ixmevex.bentleyconnector.vehicles

import kotlinx.serialization.Serializable

/**
 * Only vin has no default, so it must be present when decoding; any other missing key leaves its
 * property null.
 */
@Serializable
public data class Vehicle(
    public val vin: String,
    public val modelType: String? = null,
    public val modelDescription: String? = null,
    public val modelYear: String? = null,
    public val licensePlateNumber: String? = null,
    public val mileage: Int? = null,
    public val serviceCount: Int? = null,
    public val isPcc: Boolean? = null,
    @Serializable(with = UserRoleSerializer::class)
    public val relationship: UserRole? = null,
    public val secondaryUserCount: Int? = null,
    public val maxSecondaryUsers: Int? = null,
    public val deactivated: Boolean? = null,
    public val deactivationReason: String? = null,
    public val dealer: String? = null,
    public val nickname: String? = null,
    public val country: String? = null,
)
