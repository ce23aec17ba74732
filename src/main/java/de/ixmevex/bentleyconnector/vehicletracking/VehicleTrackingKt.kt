/*
 * Exposes the vehicle tracking calls as Connector extensions that each resolve the VehicleTracking
 * microservice base Uri, then build and run one request object with it. Each public function picks
 * a wrapper by callback shape: withMicroserviceBaseUrlResult for calls returning a Result, and
 * withMicroserviceBaseUrl for calls whose completion takes only a nullable ConnectorError. The
 * private helpers hand the resolved Uri to a request class. They use executeRequest when a parsed
 * value is expected and sendRequest when only success or failure is reported. Callbacks go through
 * the caller's completionHandler, which defaults to WorkerHandler. Agreement content is the
 * exception: its bytes are written to a caller-supplied file before completion fires.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.Microservice
import de.ixmevex.bentleyconnector.withMicroserviceBaseUrl
import de.ixmevex.bentleyconnector.withMicroserviceBaseUrlResult
import de.ixmevex.bentleyconnector.errors.BentleyError
import java.io.File
import java.io.IOException
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.postOnFunction
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Lists the certificate types offered for a vehicle in a country. The resolved base Uri arrives as
 * `it` in the trailing block and is forwarded to requestCertificateTypes, so resultHandler
 * receives either the parsed list or a ConnectorError.
 */
fun Connector.getCertificateTypes(
        vin: String,
        countryCode: String,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<List<String>, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestCertificateTypes(
                countryCode = countryCode,
                vin = vin,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vehicleTrackingServiceUri = it
        )
    }
}

/**
 * Fetches the stored Registration for a vin and country, following the same flow as
 * getCertificateTypes. Here the helper names the Uri parameter vtsBaseUri.
 */
fun Connector.getRegistration(
        vin: String,
        countryCode: String,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<Registration, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestRegistration(
                vin = vin,
                countryCode = countryCode,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vtsBaseUri = it
        )
    }
}

/**
 * Creates a registration. The activationCode travels with the Registration in a single
 * PostRegistrationRequest, and a success carries no value, only Unit.
 */
fun Connector.postRegistration(
        vin: String,
        registration: Registration,
        activationCode: String,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<Registration?, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestPostRegistration(
                vin = vin,
                registration = registration,
                activationCode = activationCode,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vehicleTrackingServiceUri = it
        )
    }
}

/**
 * Applies a RegistrationUpdate to an existing registration through a PatchRegistrationRequest. The
 * public parameter registration is passed on under the name update.
 */
fun Connector.updateRegistration(
        vin: String,
        registration: RegistrationUpdate,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<Registration?, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestUpdateRegistration(
                vin = vin,
                update = registration,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vtsBaseUri = it
        )
    }
}

/**
 * Downloads an agreement's content for a type and language and stores it in writableCacheFile.
 * Completion gets null once the bytes are written, or the ConnectorError that stopped it.
 */
fun Connector.loadAgreement(
        agreementType: String,
        language: String,
        writableCacheFile: File,
        completionHandler: CompletionHandler = WorkerHandler,
        completion: (ConnectorError?) -> Unit
) {
    // File.canWrite is false both for a read-only file and for a path that does not exist. In
    // either case a VehicleTracking File error is posted to completion through completionHandler.
    if (!writableCacheFile.canWrite()) {
        val error = BentleyError.VehicleTracking(VehicleTrackingError.File(ContextualizedErrorContext.ofReason("File is not writable")))
        postOnFunction(completionHandler) {
            completion(error)
        }
        return
    }

    // Uses the nullable-error wrapper so the same completion can be shared with
    // requestAgreementContent, which does the download and the file write.
    withMicroserviceBaseUrl(
            Microservice.vehicleTracking,
            completionHandler,
            completion
    ) {
        requestAgreementContent(
                agreementType = agreementType,
                language = language,
                completionHandler = completionHandler,
                completion = completion,
                file = writableCacheFile,
                vtsBaseUri = it
        )
    }
}

/**
 * Lists every agreement type with its available languages. The request is built from the base Uri
 * alone, with no vin or country.
 */
fun Connector.getAgreementTypesAndLanguages(
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<AgreementTypesAndLanguages, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestAgreementTypesAndLanguages(
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vtsBaseUri = it
        )
    }
}

/**
 * Sends all agreement acceptances in one request, passing the list through unchanged. A null
 * argument to completion means success, the same convention requestAgreementContent uses.
 */
fun Connector.registerAgreementAcceptances(
        acceptances: List<AcceptanceData>,
        completionHandler: CompletionHandler = WorkerHandler,
        completion: (ConnectorError?) -> Unit
) {
    withMicroserviceBaseUrl(
            Microservice.vehicleTracking,
            completionHandler,
            completion
    ) {
        requestRegisterAgreementAcceptances(
                acceptances = acceptances,
                completionHandler = completionHandler,
                completion = completion,
                vtsBaseUri = it
        )
    }
}

/**
 * Submits an activation code for the vin together with a phone number. The phoneNumber parameter
 * is renamed number in the helper.
 */
fun Connector.postActivationCode(
        vin: String,
        activationCode: String,
        phoneNumber: PhoneNumber,
        completionHandler: CompletionHandler = WorkerHandler,
        completion: (ConnectorError?) -> Unit
) {
    withMicroserviceBaseUrl(
            Microservice.vehicleTracking,
            completionHandler,
            completion
    ) {
        requestPostActivationCode(
                vin = vin,
                activationCode = activationCode,
                number = phoneNumber,
                completionHandler = completionHandler,
                completion = completion,
                vtsBaseUri = it
        )
    }
}

/**
 * Asks the service for an activation code for the vin and phone number through a
 * RequestActivationCodeRequest. Only a nullable error comes back, never the code itself.
 */
fun Connector.requestActivationCode(
        vin: String,
        phoneNumber: PhoneNumber,
        completionHandler: CompletionHandler = WorkerHandler,
        completion: (ConnectorError?) -> Unit
) {
    withMicroserviceBaseUrl(
            Microservice.vehicleTracking,
            completionHandler,
            completion
    ) {
        sendActivationCodeRequest(
                vin = vin,
                phoneNumber = phoneNumber,
                completionHandler = completionHandler,
                completion = completion,
                vtsBaseUri = it
        )
    }
}

/**
 * Loads the security questions and the countries available for a vin as one combined
 * SecurityQuestionsAndAvailableCountries result.
 */
fun Connector.getSecurityQuestions(
        vin: String,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<SecurityQuestionsAndAvailableCountries, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestSecurityQuestions(
                vin = vin,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vtsBaseUri = it
        )
    }
}

/**
 * Fetches one certificate, identified by vin, country and type, and yields it as a String.
 * countryCode is handed to the request as country.
 */
fun Connector.getCertificate(
        vin: String,
        countryCode: String,
        certificateType: String,
        completionHandler: CompletionHandler = WorkerHandler,
        resultHandler: (Result<ByteArray, ConnectorError>) -> Unit
) {
    withMicroserviceBaseUrlResult(
            Microservice.vehicleTracking,
            completionHandler,
            resultHandler
    ) {
        requestCertificate(
                countryCode = countryCode,
                vin = vin,
                certificateType = certificateType,
                completionHandler = completionHandler,
                resultHandler = resultHandler,
                vehicleTrackingServiceUri = it
        )
    }
}


/**
 * Wraps the arguments in a GetCertificateTypesRequest bound to this connector. It then hands that
 * request to executeRequest along with the caller's completionHandler and resultHandler.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestCertificateTypes(
        countryCode: String,
        vin: String,
        completionHandler: CompletionHandler,
        resultHandler: (Result<List<String>, ConnectorError>) -> Unit,
        vehicleTrackingServiceUri: Uri
) {
    executeRequest(
            request = GetCertificateTypesRequest(
                    connector = this,
                    baseUri = vehicleTrackingServiceUri,
                    country = countryCode,
                    vin = vin
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Builds a GetRegistrationRequest and runs it through executeRequest, delivering a Registration or
 * a ConnectorError to resultHandler.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestRegistration(
        vin: String,
        countryCode: String,
        completionHandler: CompletionHandler,
        resultHandler: (Result<Registration, ConnectorError>) -> Unit,
        vtsBaseUri: Uri
) {
    executeRequest(
            request = GetRegistrationRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    vin = vin,
                    country = countryCode
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Builds a PostRegistrationRequest carrying the registration and activation code, and runs it
 * through executeRequest with a Unit result type.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestPostRegistration(
        vin: String,
        registration: Registration,
        activationCode: String,
        completionHandler: CompletionHandler,
        resultHandler: (Result<Registration?, ConnectorError>) -> Unit,
        vehicleTrackingServiceUri: Uri
) {
    executeRequest(
            request = PostRegistrationRequest(
                    connector = this,
                    baseUri = vehicleTrackingServiceUri,
                    vin = vin,
                    registration = registration,
                    activationCode = activationCode
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Builds a PatchRegistrationRequest from the update and runs it through executeRequest with a Unit
 * result type.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestUpdateRegistration(
        vin: String,
        update: RegistrationUpdate,
        completionHandler: CompletionHandler,
        resultHandler: (Result<Registration?, ConnectorError>) -> Unit,
        vtsBaseUri: Uri
) {
    executeRequest(
            request = PatchRegistrationRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    vin = vin,
                    registration = update
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Unlike the other helpers this one is public. It fetches the agreement bytes with executeRequest,
 * then handles the result on WorkerHandler whatever handler the caller chose, so the file write
 * runs on the worker. Every branch below posts to completion through completionHandler exactly
 * once.
 */
fun Connector.requestAgreementContent(
        agreementType: String,
        language: String,
        completionHandler: CompletionHandler,
        completion: (ConnectorError?) -> Unit,
        file: File,
        vtsBaseUri: Uri
) {
    executeRequest(
            request = GetAgreementContentRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    agreementType = agreementType,
                    language = language
            ),
            completionHandler = completionHandler
    ) { anyResult ->
        @Suppress("UNCHECKED_CAST")
        val result = anyResult as Result<ByteArray?, ConnectorError>
        WorkerHandler.postFunction {
            when (result) {
                is Success -> {
                    // A Success can still carry a null body. That case is reported as
                    // AgreementNotFound with the reason "Empty response body", and nothing is
                    // written to the file.
                    if (result.result != null) {
                        try {
                            // writeBytes replaces any existing content, so an agreement cached
                            // earlier in the same file is overwritten.
                            file.writeBytes(result.result)
                        } catch (ex: IOException) {
                            val error = BentleyError.VehicleTracking(VehicleTrackingError.File(ContextualizedErrorContext.ofThrowable(ex)))
                            postOnFunction(completionHandler) {
                                completion(error)
                            }
                            // Returning here skips the success post below, so a failed write never
                            // also reports null.
                            return@postFunction
                        }
                        postOnFunction(completionHandler) {
                            completion(null)
                        }
                    } else {
                        val error = BentleyError.VehicleTracking(VehicleTrackingError.AgreementNotFound(ContextualizedErrorContext.ofReason("Empty response body")))
                        postOnFunction(completionHandler) {
                            completion(error)
                        }
                    }
                }
                is Failure -> {
                    // The request's own ConnectorError is passed to completion unchanged.
                    val error = result.error
                    postOnFunction(completionHandler) {
                        completion(error)
                    }
                }
            }
        }
    }
}

/**
 * Builds a GetAgreementTypesAndLanguagesRequest from the base Uri only and runs it through
 * executeRequest.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestAgreementTypesAndLanguages(
        completionHandler: CompletionHandler,
        resultHandler: (Result<AgreementTypesAndLanguages, ConnectorError>) -> Unit,
        vtsBaseUri: Uri
) {
    executeRequest(
            request = GetAgreementTypesAndLanguagesRequest(
                connector = this,
                baseUri = vtsBaseUri
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Builds a GetSecurityQuestionsAndAvailableCountriesRequest for the vin and runs it through
 * executeRequest.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestSecurityQuestions(
        vin: String,
        completionHandler: CompletionHandler,
        resultHandler: (Result<SecurityQuestionsAndAvailableCountries, ConnectorError>) -> Unit,
        vtsBaseUri: Uri
) {
    executeRequest(
            request = GetSecurityQuestionsAndAvailableCountriesRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    vin = vin
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Builds a GetCertificateRequest, mapping countryCode onto its country parameter, and runs it
 * through executeRequest.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestCertificate(
        countryCode: String,
        vin: String,
        certificateType: String,
        completionHandler: CompletionHandler,
        resultHandler: (Result<ByteArray, ConnectorError>) -> Unit,
        vehicleTrackingServiceUri: Uri
) {
    executeRequest(
            request = GetCertificateRequest(
                    connector = this,
                    baseUri = vehicleTrackingServiceUri,
                    country = countryCode,
                    vin = vin,
                    certificateType = certificateType
            ),
            completionHandler = completionHandler,
            resultHandler = resultHandler as (Result<*, *>?) -> Unit
    )
}

/**
 * Uses sendRequest rather than executeRequest because the caller's completion takes only a
 * nullable error, not a parsed value.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestRegisterAgreementAcceptances(
        acceptances: List<AcceptanceData>,
        completionHandler: CompletionHandler,
        completion: (ConnectorError?) -> Unit,
        vtsBaseUri: Uri
) {
    sendRequest(
            request = PostRegisterAgreementAcceptanceRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    acceptances = acceptances
            ),
            completionHandler = completionHandler,
            completion = { completion(it?.getErrorOrNull()) }
    )
}

/**
 * Builds a PostActivationCodeRequest from the vin, code and phone number and runs it through
 * sendRequest.
 */
@Suppress("UNCHECKED_CAST")
private fun Connector.requestPostActivationCode(
        vin: String,
        activationCode: String,
        number: PhoneNumber,
        completionHandler: CompletionHandler,
        completion: (ConnectorError?) -> Unit,
        vtsBaseUri: Uri
) {
    sendRequest(
            request = PostActivationCodeRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    vin = vin,
                    activationCode = activationCode,
                    phoneNumber = number
            ),
            completionHandler = completionHandler,
            completion = { completion(it?.getErrorOrNull()) }
    )
}

/**
 * Builds a RequestActivationCodeRequest for the vin and phone number and runs it through
 * sendRequest.
 */
private fun Connector.sendActivationCodeRequest(
        vin: String,
        phoneNumber: PhoneNumber,
        completionHandler: CompletionHandler,
        completion: (ConnectorError?) -> Unit,
        vtsBaseUri: Uri
) {
    sendRequest(
            request = RequestActivationCodeRequest(
                    connector = this,
                    baseUri = vtsBaseUri,
                    vin = vin,
                    phoneNumber = phoneNumber
            ),
            completionHandler = completionHandler,
            completion = { completion(it?.getErrorOrNull()) }
    )
}
