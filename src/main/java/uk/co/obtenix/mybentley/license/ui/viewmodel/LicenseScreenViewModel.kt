/*
 * Turns the license service's report into the sorted, filtered list of bundle items the screen
 * shows. The list is recomputed whenever the report loadable changes. Bundles and their functions
 * are sorted by lowercased name, and any bundle with missing data or no named functions is
 * dropped.
 */
package uk.co.obtenix.mybentley.license.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.combine
import java.util.Locale
import technology.cariad.cat.mbb.licensescreen.LicenseBundle
import technology.cariad.cat.mbb.licensescreen.LicenseScreenInformationReport
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.license.data.LicenseService
import uk.co.obtenix.mybentley.vehicle.Vehicle

class LicenseScreenViewModel(
    vehicle: Vehicle,
    service: LicenseService
) : RefreshableVehicleServiceViewModel<LicenseService>(vehicle, service) {

    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = setOf(service.reportLoadable)

    val licenseBundles: ValueBindable<List<LicenseBundleItem>> = combine(
        service.reportLoadable,
    ) {
        // A null report or a null bundle list gives an empty list, not null.
        filteredLicenseBundles((service.reportLoadable.value as? LicenseScreenInformationReport)?.licenseBundles)
    }

    /**
     * Sorting happens before filtering, so the output keeps name order. For example, "beta" and
     * "Alpha" come out as Alpha, then beta, because the sort compares lowercased names in the
     * default locale.
     */
    fun filteredLicenseBundles(licenseBundles: List<LicenseBundle>?) = licenseBundles
        ?.sortedBy {
            it.name?.lowercase(Locale.getDefault())
        }
        ?.mapNotNull { licenseBundle ->
            val startsWithLetter = licenseBundle.name?.trim()
            val expirationDate = licenseBundle.expirationDate
            val isValid = licenseBundle.status

            // A bundle is dropped when its trimmed name, its expiration date or its status is
            // missing.
            if (startsWithLetter == null || expirationDate == null || isValid == null) {
                return@mapNotNull null
            }

            val adjustedLicenseBundleName = startsWithLetter
            // Only the EXPIRED status counts as expired; every other status is treated as valid.
            val isExpired = isValid == LicenseBundle.Status.EXPIRED

            val functions = licenseBundle.connectFunctions
                .sortedBy { it.name?.lowercase() }
                .mapNotNull { function ->
                    val functionName = function.name?.trim()
                    // Null or blank function names are skipped.
                    functionName.takeUnless { it.isNullOrBlank() }?.let { LicenseBundleFunctionItem(it) }
                }

            // A bundle whose functions were all skipped is dropped entirely.
            if (functions.isEmpty()) {
                null
            } else {
                LicenseBundleItem(adjustedLicenseBundleName, isExpired, expirationDate, functions)
            }
        } ?: emptyList()
}
