/*
 * Maps a predictive-maintenance service history DTO to the ServiceHistoryEntry model. Top-level
 * fields are copied directly, and the nested serviceDetails fields are lifted to the entry's top
 * level.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

/**
 * Converts the service history service DTO to a service history entry object.
 */
internal fun ServiceHistoryServiceDTO.toServiceHistoryEntry(): ServiceHistoryEntry {
    // Only kind is converted, by wrapping its raw value in ServiceHistoryEntry.Kind. Every other
    // field passes through unchanged, with no defaults or checks for null.
    return ServiceHistoryEntry(
        id = this.id,
        acceptedDate = this.serviceDetails.acceptedDate,
        addOns = this.serviceDetails.addOns,
        appointmentDate = this.appointmentDate,
        closedDate = this.serviceDetails.closedDate,
        contactedDate = this.serviceDetails.contactedDate,
        confirmationDate = this.serviceDetails.confirmationDate,
        createdDate = this.createdDate,
        dealer = this.serviceDetails.dealer,
        errorDate = this.serviceDetails.errorDate,
        kind = ServiceHistoryEntry.Kind(rawValue = this.kind),
        mileage = this.mileage,
        resolution = this.resolution,
        selection = this.serviceDetails.selection,
        updateDate = this.updateDate
    )
}
