/*
 * Turns the callback-style vehicle tracking calls of the connector inherited from the base class
 * into suspend functions. Each method passes the handler supplied by awaitCallback or awaitResult
 * straight through as the connector's handler argument. The file download, acceptance posting and
 * both activation-code calls use awaitCallback, while the others use awaitResult.
 * loadVehicleTrackingRegistration also replaces a blank country code with the default address
 * country from VTSRegistrationViewModel. It then re-wraps the outcome, casting the failure error
 * to BentleyError. The class holds no state of its own beyond what the base class provides.
 */
package uk.co.obtenix.mybentley.backend

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumber
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUpdate
import de.ixmevex.bentleyconnector.vehicletracking.AcceptanceData
import de.ixmevex.bentleyconnector.vehicletracking.getAgreementTypesAndLanguages
import de.ixmevex.bentleyconnector.vehicletracking.getCertificate
import de.ixmevex.bentleyconnector.vehicletracking.getCertificateTypes
import de.ixmevex.bentleyconnector.vehicletracking.getSecurityQuestions
import de.ixmevex.bentleyconnector.vehicletracking.getRegistration
import de.ixmevex.bentleyconnector.vehicletracking.loadAgreement
import de.ixmevex.bentleyconnector.vehicletracking.postActivationCode
import de.ixmevex.bentleyconnector.vehicletracking.postRegistration
import de.ixmevex.bentleyconnector.vehicletracking.registerAgreementAcceptances
import de.ixmevex.bentleyconnector.vehicletracking.requestActivationCode
import de.ixmevex.bentleyconnector.vehicletracking.updateRegistration
import java.io.File
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.BaseBentleyConnector
import uk.co.obtenix.mybentley.common.data.IdentityProvider
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank

/**
 * Class acting as an abstraction layer between the service and the Bentley connector.
 * Wraps the vehicle tracking calls of the connector as suspend functions.
 */
class BentleyConnector(
    httpClient: HttpClient,
    identityProvider: IdentityProvider,
    backendConfiguration: BackendConfiguration
) : BaseBentleyConnector(httpClient, backendConfiguration, identityProvider) {

    /**
     * Downloads a given agreement in the specified language into the given file.
     *
     * @param agreementType     The type of the agreement.
     * @param language          The language of the agreement.
     * @param writableCacheFile A writable file to store the agreement in.
     */
    suspend fun fetchAgreement(
        agreementType: String,
        language: String,
        writableCacheFile: File
    ) = awaitCallback {
        // The connector writes the agreement into writableCacheFile rather than returning its
        // content, so the caller reads the agreement from that file after this call completes.
        connector.loadAgreement(
            agreementType,
            language,
            writableCacheFile,
            completion = it
        )
    }

    /**
     * Loads the agreement types and languages.
     */
    suspend fun loadTrackingInfo() = awaitResult {
        // Takes no vehicle or country argument, so the agreement types and languages are requested
        // without any per-vehicle input. The awaitResult handler is forwarded unchanged.
        connector.getAgreementTypesAndLanguages(resultHandler = it)
    }

    /**
     * Loads the security questions for the vehicle.
     *
     * @param vin vehicle identification number
     */
    suspend fun fetchTrackingStatus(
        vin: String
    ) = awaitResult {
        // The request sent here is getSecurityQuestions for this vin alone, and callers of
        // fetchTrackingStatus receive its result.
        connector.getSecurityQuestions(
            vin,
            resultHandler = it
        )
    }

    /**
     * Retrieves the certificate for the vehicle in the given country.
     *
     * @param vin             vehicle identification number
     * @param countryCode     country code
     * @param certificateType type of the requested certificate
     */
    suspend fun fetchCertificate(
        vin: String,
        countryCode: String,
        certificateType: String
    ) = awaitResult {
        // All three strings are forwarded in the connector's order: vin, country, certificate
        // type. The certificateType is a value of the kind that fetchCountryStatus lists for the
        // same vin and country.
        connector.getCertificate(
            vin,
            countryCode,
            certificateType,
            resultHandler = it
        )
    }

    /**
     * Loads the certificate types for the vehicle in the given country.
     *
     * @param vin         vehicle identification number
     * @param countryCode country code
     */
    suspend fun fetchCountryStatus(
        vin: String,
        countryCode: String
    ) = awaitResult {
        // Uses the same vin and country pair as fetchCertificate but no type. The certificate
        // types loaded here are the values that fetchCertificate takes as its certificateType.
        connector.getCertificateTypes(
            vin,
            countryCode,
            resultHandler = it
        )
    }

    /**
     * Loads the vehicle tracking registration.
     * A blank country code falls back to the country of the registration default.
     *
     * @param vin         vehicle identification number
     * @param countryCode country code
     */
    @Suppress("unused")
    suspend fun loadVehicleTrackingRegistration(
        vin: String,
        countryCode: String
    ) = when (val result = awaitResult { handler ->
        connector.getRegistration(
            vin,
            countryCode.nullIfBlank()
                ?: VTSRegistrationViewModel.getDefaultCountry().locale.country,
            resultHandler = handler
        )
    }) {
        is Success -> Success<Registration, BentleyError>(result.result)
        is Failure -> Failure<Registration, BentleyError>(result.error as BentleyError)
    }

    /**
     * Accepts one or more agreements.
     *
     * @param acceptances agreement acceptances to give
     */
    suspend fun acceptAgreementsRequest(
        acceptances: List<AcceptanceData>
    ) = awaitCallback {
        // The list is passed on as it is, so its elements are not inspected here. An empty list is
        // forwarded unchanged.
        connector.registerAgreementAcceptances(
            acceptances,
            completion = it
        )
    }

    /**
     * Posts the registration of the vehicle.
     *
     * @param vin            vehicle identification number
     * @param registration   registration data
     * @param activationCode activation code
     */
    suspend fun activateRegistration(
        vin: String,
        registration: Registration,
        activationCode: String
    ) = awaitResult {
        // Sends the registration together with an activation code, such as one requested for a
        // phone number through setPhoneNumber. awaitResult returns whatever the connector reports
        // for the posted registration.
        connector.postRegistration(
            vin,
            registration,
            activationCode,
            resultHandler = it
        )
    }

    /**
     * Requests an activation code for the given phone number.
     *
     * @param vin         vehicle identification number
     * @param phoneNumber phone number
     */
    suspend fun setPhoneNumber(
        vin: String,
        phoneNumber: PhoneNumber
    ) = awaitCallback {
        // Only triggers the code request for this vin and phone number; the code itself is not
        // part of the result. The code is later passed to activateRegistration or
        // activateWithPhoneRequest.
        connector.requestActivationCode(
            vin,
            phoneNumber,
            completion = it
        )
    }

    /**
     * Updates the registration of the vehicle.
     *
     * @param vin                vehicle identification number
     * @param registrationUpdate registration data to update
     */
    @Suppress("unused")
    suspend fun changeRegistration(
        vin: String,
        registrationUpdate: RegistrationUpdate
    ) = awaitResult {
        // Unlike activateRegistration, no activation code is sent here. registrationUpdate carries
        // the changed data for the registration of this vin.
        connector.updateRegistration(
            vin,
            registrationUpdate,
            resultHandler = it
        )
    }

    /**
     * Posts the activation code together with the phone number.
     *
     * @param vin            vehicle identification number
     * @param activationCode activation code
     * @param phoneNumber    phone number
     */
    @Suppress("unused")
    suspend fun activateWithPhoneRequest(
        vin: String,
        activationCode: String,
        phoneNumber: PhoneNumber
    ) = awaitCallback {
        // Posts the code with both the vin and the phone number and completes through
        // awaitCallback, like setPhoneNumber. The caller therefore gets a completion outcome
        // rather than registration data.
        connector.postActivationCode(
            vin,
            activationCode,
            phoneNumber,
            completion = it
        )
    }
}
