/*
 * Turns raw strings from the backend into ServiceType and ActivationCause values, reusing the
 * known constants and never failing on unknown input.
 */
package technology.cariad.cat.mbb.licensescreen

/**
 * The string is compared against each constant's value in turn; the legacy standard value comes
 * back as standard, so its original string is lost, and any unmatched string becomes a new
 * ServiceType holding it.
 */
fun String.toServiceType(): LicenseBundle.ConnectFunction.ServiceType {
    return when (this) {
        LicenseBundle.ConnectFunction.ServiceType.standard.value -> LicenseBundle.ConnectFunction.ServiceType.standard
        LicenseBundle.ConnectFunction.ServiceType.premium.value -> LicenseBundle.ConnectFunction.ServiceType.premium
        LicenseBundle.ConnectFunction.ServiceType.optional.value -> LicenseBundle.ConnectFunction.ServiceType.optional
        // This value is mapped to the standard service type
        LicenseBundle.ConnectFunction.ServiceType.legacyStandard.value -> LicenseBundle.ConnectFunction.ServiceType.standard
        LicenseBundle.ConnectFunction.ServiceType.trial.value -> LicenseBundle.ConnectFunction.ServiceType.trial
        else -> LicenseBundle.ConnectFunction.ServiceType(this)
    }
}

/**
 * An unmatched string is wrapped in a new ActivationCause rather than rejected.
 */
fun String.toActivationCause(): LicenseBundle.ActivationCause {
    return when (this) {
        LicenseBundle.ActivationCause.userInitiated.value -> LicenseBundle.ActivationCause.userInitiated
        LicenseBundle.ActivationCause.purchase.value -> LicenseBundle.ActivationCause.purchase
        LicenseBundle.ActivationCause.renewal.value -> LicenseBundle.ActivationCause.renewal
        LicenseBundle.ActivationCause.vehicleActivation.value -> LicenseBundle.ActivationCause.vehicleActivation
        else -> LicenseBundle.ActivationCause(this)
    }
}
