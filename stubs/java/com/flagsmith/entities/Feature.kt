/*
 * Stand-in for the Flagsmith client's feature (see com.flagsmith.Flagsmith): its id and the name
 * flags are looked up by.
 */
package com.flagsmith.entities

data class Feature(
    val id: Long,
    val name: String,
)
