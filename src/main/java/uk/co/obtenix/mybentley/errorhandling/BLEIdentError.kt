/*
 * Errors from Bluetooth vehicle identification and online pairing, all of them also usable as
 * connector errors. Most cases carry no data. The online pairing cases that wrap a BLEIdent error
 * take its context as their underlying context, so the cause travels with them.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class BLEIdentError(
    context: ContextualizedErrorContext = ContextualizedErrorContext()
) : AppError(context), ConnectorError {
    /**
     * This overrides context, so a pairing subclass's context replaces the default one that
     * BLEIdentError hands to AppError.
     */
    sealed class OnlineVehiclePairingError(
        override val context: ContextualizedErrorContext = ContextualizedErrorContext()
    ) : BLEIdentError() {
        data object AgreementNotGranted : OnlineVehiclePairingError(
            context = ContextualizedErrorContext()
        )

        class AgreementRefreshFailed(val underlying: BLEIdent.Error) : OnlineVehiclePairingError(
            context = underlying.asUnderlyingContext()
        )

        /**
         * The cause may be null, and in that case a new context is used instead of an underlying
         * one.
         */
        class PublicKeyUploadFailed(
            val underlying: BLEIdent.Error?
        ) : OnlineVehiclePairingError(
            context = underlying?.asUnderlyingContext() ?: ContextualizedErrorContext()
        )

        class BLEInformationRefreshFailed(val underlying: BLEIdent.Error) : OnlineVehiclePairingError(
            context = underlying.asUnderlyingContext()
        )
    }

    object PermissionMissing : BLEIdentError()
    object GenXVehicleMissing : BLEIdentError()
    object LegalConsentNotGranted : BLEIdentError()
}
