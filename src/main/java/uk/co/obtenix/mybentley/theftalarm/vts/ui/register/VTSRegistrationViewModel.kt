/*
 * Gathers the data for a vehicle tracking registration from a chain of step view models and
 * submits it to the backend. Each step model is built lazily, gets the same delegate and the
 * postcodes asset array, and is pre-filled from personalData where that applies. Several steps
 * read from others when they are built: the vehicle step reads the address postcode, the security
 * language step uses the vehicle country bindable, and the question step uses the selected
 * language. As a result, first access also builds those dependencies. personalData and the
 * lateinit fields must be set before the models that read them are first touched, because each
 * lazy block reads its inputs only once.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import de.ixmevex.bentleyconnector.vehicletracking.AgreementTypesAndLanguages
import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumber
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationUser
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationVehicle
import de.ixmevex.bentleyconnector.vehicletracking.SecurityQuestionsAndAvailableCountries

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL

import java.util.Locale

import org.json.JSONArray

import technology.cariad.cat.idk.personalData.PersonalData
import technology.cariad.cat.idk.personalData.PersonalDataAddress
import technology.cariad.cat.idk.personalData.findPrimaryAddress
import technology.cariad.cat.idk.personalData.findPrimaryPhoneNumber
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.result.getErrorOrNull

import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.device.Country
import uk.co.obtenix.mybentley.device.Language
import uk.co.obtenix.mybentley.device.PhoneCountry
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.errorhandling.VTSError
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVehicleViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.VTSRegistrationVerificationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityLanguageViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionViewModel
import uk.co.obtenix.mybentley.util.kotlin.buildLocale
import uk.co.obtenix.mybentley.util.kotlin.asCountry
import uk.co.obtenix.mybentley.util.kotlin.jsonObjectIterator
import uk.co.obtenix.mybentley.util.loadables.loadJsonArrayFromAsset
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.refreshAsync

@Suppress("MemberVisibilityCanBePrivate")
class VTSRegistrationViewModel(
    private val vtsViewModel: VTSViewModel,
    val vtsRegisterDelegate: VTSRegisterDelegate,
) : AndroidViewModel() {
    /**
     * Must be assigned before first use, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var agreementTypesAndLanguages: AgreementTypesAndLanguages
    /**
     * Read when securityLanguageViewModel or securityQuestionViewModel is first built, so it must
     * be assigned before either is touched.
     */
    lateinit var securityQuestionsAndAvailableCountries: SecurityQuestionsAndAvailableCountries
    /**
     * Only read when the name, address and phone models are first created, so later changes are
     * not reflected in models already built.
     */
    var personalData: PersonalData? = null
    /**
     * Loaded once per instance and may be null. In that case both country lists below are empty,
     * so neither the address nor the phone number is pre-filled.
     */
    private val postcodes: JSONArray? = loadJsonArrayFromAsset("assets/postcodes.json")
    val vin = vtsViewModel.vehicle.vin

    val legalViewModel by lazy {
        VTSRegistrationLegalViewModel()
    }

    val nameViewModel by lazy {
        VTSNameViewModel(
            personalData?.firstName.orEmpty(),
            personalData?.lastName.orEmpty(),
            personalData?.emailAddresses?.firstOrNull().orEmpty(),
            vtsRegisterDelegate,
        )
    }

    val addressViewModel by lazy {
        // If the address country is not supported, we don't pre-fill the address at all:
        val address = personalData?.addresses?.findPrimaryAddress().takeIf { it.isValidVTSAddress() }
        val houseNumber = address?.houseNumber
        val street = address?.street
        // Joined only when both parts exist, e.g. "12" and "High Street" give "12 High Street". If
        // either part is missing, the line stays empty.
        val addressLine = if (houseNumber != null && street != null) "$houseNumber $street" else null
        VTSAddressViewModel(
            postcodes,
            address?.country,
            addressLine.orEmpty(),
            savedCity = address?.city.orEmpty(),
            savedPostCode = address?.zipCode.orEmpty(),
            vtsRegisterDelegate = vtsRegisterDelegate,
        )
    }

    val phoneViewModel by lazy {
        VTSPhoneViewModel(
            postcodes,
            vin,
            getPhoneNumber(),
            vtsRegisterDelegate
        )
    }

    val verificationViewModel by lazy {
        VTSRegistrationVerificationViewModel(vin, phoneViewModel, vtsRegisterDelegate)
    }

    /**
     * Takes the address country at creation time as the vehicle's registration country, which
     * forces addressViewModel to be built first. Country edits made after this point are not
     * passed in.
     */
    val vehicleViewModel by lazy {
        VTSVehicleViewModel(
            postcodes,
            savedCountry = addressViewModel.countryCodeBindable.value,
            vtsRegisterDelegate = vtsRegisterDelegate,
        )
    }

    val additionalNumbersViewModel by lazy {
        VTSAdditionalNumbersViewModel(
            postcodes,
            registerDelegate = vtsRegisterDelegate,
        )
    }

    /**
     * Passes the vehicle's country bindable itself rather than its current value.
     */
    val securityLanguageViewModel by lazy {
        VTSSecurityLanguageViewModel(
            securityQuestionsAndAvailableCountries,
            vehicleViewModel.countryCodeBindable,
            vtsRegisterDelegate = vtsRegisterDelegate,
        )
    }

    /**
     * The register lambda lets the final question step start the submission in register().
     */
    val securityQuestionViewModel by lazy {
        VTSSecurityQuestionViewModel(
            securityQuestionsAndAvailableCountries,
            securityLanguageViewModel.socLanguageBindable,
            submitRegistration = { register() },
            vtsRegisterDelegate = vtsRegisterDelegate,
        )
    }

    /**
     * Returns the primary phone number only when its parsed country code appears among the
     * mobilePrefix values of the postcodes entries and formatting succeeds. For example, a number
     * whose code parses to 44 needs an entry with mobilePrefix "44". Otherwise it returns null, as
     * it also does when there is no personal data or phone number.
     */
    fun getPhoneNumber(): PhoneNumber? =
        personalData?.phoneNumbers?.findPrimaryPhoneNumber()?.number?.let { phoneNumber ->
            val availableCountryCodes = postcodes?.let { array ->
                val prefixes = ArrayList<String?>()
                for (postcode in array.jsonObjectIterator()) {
                    prefixes.add(postcode.getStringPath("mobilePrefix"))
                }
                prefixes
            } ?: emptyList()
            val countryCode = PhoneNumberManager.formatCountryCode(phoneNumber, null)
            val formattedNumber = PhoneNumberManager.formatNumber(phoneNumber, null)
            // The comparison uses the string form of the code, so list entries must match that
            // form exactly.
            if ((countryCode.toString() in availableCountryCodes) &&
                (countryCode != null) &&
                (formattedNumber != null)
            ) {
                PhoneNumber(countryCode.toString(), formattedNumber)
            } else {
                null
            }
        }

    /**
     * Extension on a nullable address that returns whether its country equals a countryCode of
     * some postcodes entry. The code list is rebuilt on every call.
     */
    fun PersonalDataAddress?.isValidVTSAddress(): Boolean {
        val countryCodes = postcodes?.let { array ->
            val codes = ArrayList<String?>()
            for (postcode in array.jsonObjectIterator()) {
                codes.add(postcode.getStringPath("countryCode"))
            }
            codes
        } ?: emptyList()
        return this?.country in countryCodes
    }

    /**
     * Reads the current values from every step model and builds any model not yet created. It
     * returns VTSError.RegistrationInformationMissing when a required vehicle field is unset.
     * Otherwise it returns the backend error, or null on success.
     */
    suspend fun register(): SDKError? {
        val verificationCode = verificationViewModel.codeBindable.value
        val registration = run {
            val model = vehicleViewModel.modelBindable.value
            val color = vehicleViewModel.colorBindable.value
            val bodyType = vehicleViewModel.bodyTypeBindable.value
            val category = vehicleViewModel.categoryBindable.value
            // Category, body type, model and colour are all required; if any is null, nothing is
            // sent.
            if (category != null && bodyType != null && model != null && color != null) {
                // The address line list starts with the main line, followed by the spread
                // additional lines.
                val user = RegistrationUser(
                    nameViewModel.firstName.value,
                    nameViewModel.lastName.value,
                    listOf(addressViewModel.addressBindable.value, *addressViewModel.addressLinesBindable.value),
                    zipCode = addressViewModel.postcodeBindable.value,
                    city = addressViewModel.cityBindable.value,
                    countryCode = addressViewModel.countryCodeBindable.value,
                    email = nameViewModel.email.value,
                    phoneNumber = phoneViewModel.phoneNumberBindable.value,
                    additionalPhoneNumbers = additionalNumbersViewModel.numbers.value.filterNotNull(),
                )
                // The registration number is trimmed so surrounding whitespace is not sent.
                val vehicle = RegistrationVehicle(
                    vin,
                    model,
                    vehicleViewModel.countryCodeBindable.value,
                    null,
                    category,
                    bodyType,
                    color,
                    vehicleViewModel.registrationNumberBindable.value.trim(),
                )
                // Region falls back to an empty string when the vehicle has no registration
                // country code.
                Registration(
                    mbbCountryCode = vehicle.registrationCountryCode.orEmpty(),
                    securityQuestionAnswer = securityQuestionViewModel.securityAnswer.value,
                    securityQuestionCode = securityQuestionViewModel.selectedQuestionCode.value,
                    socContactLanguage = securityLanguageViewModel.socLanguageBindable.value,
                    user = user,
                    vehicle = vehicle,
                )
            } else {
                null
            }
        }
        return if (registration == null) {
            L.logWarn {
                val carModel = vehicleViewModel.modelBindable.value
                val carColor = vehicleViewModel.colorBindable.value
                "VTSRegistrationViewModel register(): registration is null, either model $carModel or color $carColor is not set!"
            }
            VTSError.RegistrationInformationMissing()
        } else {
            // The vehicle refresh is forced after the backend call returns, on both success and
            // failure.
            BackendManager.bentleyConnector.activateRegistration(vin, registration, verificationCode).also {
                vtsViewModel.vehicle.refreshAsync(RefreshTrigger.Forced)
            }.getErrorOrNull()
        }
    }

    /**
     * Locale and country helpers, with the defaults fixed to Great Britain.
     */
    companion object {
        /**
         * Joins language and country with an underscore, e.g. language "en" and country "GB" give
         * "en_GB".
         */
        @Suppress("unused")
        fun Locale.localeToString(): String = "${language}_$country"

        /**
         * Concatenates without changing either part, so "44" and "1234" give "+441234". Any
         * leading zero in the input is kept.
         */
        fun toInternationalNumber(phoneCountryCode: String, phoneNumberInput: String): String =
            "+$phoneCountryCode$phoneNumberInput"

        /**
         * The number in international format, e.g. "44" and "7700900123" give "+44 7700 900123";
         * a number the formatter cannot parse stays as toInternationalNumber joins it.
         */
        fun formatPhoneNumber(phoneCountryCode: String, phoneNumberInput: String): String =
            toInternationalNumber(phoneCountryCode, phoneNumberInput).let { number ->
                PhoneNumberManager.parseToPhoneNumber(number, null)?.let { PhoneNumberManager.phoneNumberUtil.format(it, INTERNATIONAL) } ?: number
            }

        fun getDefaultCountry(): Country = "GB".asCountry()
        fun getDefaultLanguage(): Language = Language(buildLocale("en", "GB"))
        fun getDefaultPhoneCountry(): PhoneCountry = PhoneCountry(buildLocale(region = "GB"), "44")
        fun getCurrentCountry(): Country = Country(getCurrentLocale())
        /**
         * Builds a locale from only the device's country.
         */
        fun getCurrentLocale(): Locale = buildLocale(region = Locale.getDefault().country)
        fun getCurrentLanguage(): Language = Language(Locale.getDefault())

        /**
         * Uses the registration country when set, otherwise the country of the default GB locale.
         */
        val RegistrationVehicle.vehicleCountryCode: String
            get() = registrationCountryCode ?: getDefaultCountry().locale.country
    }
}
