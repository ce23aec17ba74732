/*
 * Renders the vehicle tracking details tab as a lazy list and opens the edit, certificate and info
 * screens from its rows. VTSDetailsTabContent collects the view model's detailsState and calls
 * buildDetailItems to turn the Registration into an ordered list of header, certificate, detail
 * and footer items. Each item kind is drawn by its own composable. Detail rows open edit fragments
 * through the UIRequestSendingPresenting receiver, and each edit screen's onUpdate calls back into
 * the service's reloadRegistrationDetails. The ALARM status is read in several places: it locks
 * every row, recolours the text and shows an explanatory info icon in the My Details header.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.fullstory.compose.fsExclude

import de.ixmevex.bentleyconnector.vehicletracking.PhoneNumber
import de.ixmevex.bentleyconnector.vehicletracking.Registration
import de.ixmevex.bentleyconnector.vehicletracking.RegistrationVehicle
import de.ixmevex.bindables.bindable
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyIcon
import de.ixmevex.compose.widgets.BentleyIconButton
import de.ixmevex.compose.widgets.BentleyListIndentDivider
import de.ixmevex.compose.widgets.BentleyListItem
import de.ixmevex.compose.widgets.BentleyStringText

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.utility.result.Result

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.documents.pdf.PDFToolbarFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.theftalarm.vts.data.model.VTSDetailsItem
import uk.co.obtenix.mybentley.theftalarm.vts.data.model.VTSVehicleInformation
import uk.co.obtenix.mybentley.theftalarm.vts.ui.additionalnumbers.VTSAdditionalNumbersViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditAdditionalNumbersFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditAddressFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditEmailFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditNameFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditPhoneFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditSecurityQuestionFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditVehicleFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.edit.VTSEditVerificationFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.name.VTSNameViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.VTSRegistrationVerificationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionViewModel
import uk.co.obtenix.mybentley.util.kotlin.SelfReference
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.nullIfBlank
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.selfReference
import uk.co.obtenix.mybentley.util.kotlin.toLocaleOrNull
import uk.co.obtenix.mybentley.util.loadables.loadJsonArrayFromAsset
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgressAndBanner
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting

/**
 * The postcodes asset is parsed once, on first use, by whichever of editVehicle, editPhone,
 * editAddress or editAdditionalNumbers runs first. The same list is then passed to every view
 * model that needs it.
 */
private val postcodes by lazy {
    loadJsonArrayFromAsset("assets/postcodes.json")
}

/**
 * Entry composable for the tab. Data flows from detailsState through buildDetailItems into the
 * LazyColumn; tapping a row starts an edit flow whose onUpdate calls back into viewModel.service.
 */
@Composable
internal fun VTSDetailsTabContent(viewModel: VTSViewModel) {
    // A single presenter is remembered for the whole tab and passed to every row, so dialogs,
    // progress banners and fragment pushes all go through one instance.
    val presenting = rememberUiRequestSendingPresenting()
    val detailsState by viewModel.detailsState.collectAsState()
    val registrationDetails = detailsState.registration
    val vin = detailsState.vin

    // The item list is rebuilt only when registrationDetails changes. A recomposition caused only
    // by a status change reuses the existing list, while the rows still read the new status from
    // detailsState.
    val items by remember(registrationDetails) {
        mutableStateOf(
            presenting.buildDetailItems(
                registrationDetails = registrationDetails,
                vin = vin,
                reloadRegistrationDetails = viewModel.service::resetRegistrationLoadable
            )
        )
    }

    // buildDetailItems returns null while there is no registration, and in that case the tab draws
    // nothing at all.
    items?.let { detailItems ->
        LazyColumn {
            // Rows are keyed by item.hashCode(), so two items that hash alike would collide as
            // keys.
            itemsIndexed(
                items = detailItems,
                key = { _, item -> item.hashCode() },
                itemContent = { index, item ->
                    when (item) {
                        is VTSDetailsItem.HeaderItem -> {
                            // Headers need the whole state so they can decide on the alarm info
                            // icon.
                            HeaderItem(presenting, item, detailsState)
                        }

                        is VTSDetailsItem.CertificateItem -> {
                            // The certificate row is given the registration and the service's
                            // suspend loader, and it starts the download itself when tapped.
                            CertificateItem(
                                presenting,
                                item,
                                detailsState.registration,
                                viewModel.service::loadCertificate
                            )
                        }

                        is VTSDetailsItem.MyDetailsItem -> {
                            MyDetailsItem(presenting, item, detailsState)
                        }

                        is VTSDetailsItem.FooterItem -> {
                            FooterItem(item)
                        }
                    }

                    val isLast = index == detailItems.size - 1
                    if (!isLast &&
                        item !is VTSDetailsItem.HeaderItem &&
                        detailItems.getOrNull(index + 1) !is VTSDetailsItem.HeaderItem
                    ) {
                        BentleyListIndentDivider()
                    }
                })
        }
    }
}

/**
 * Draws one personal-detail row. The row is tappable only when the item is editable and the status
 * is not ALARM, and the same check is repeated in invokeItemAction.
 */
@Composable
private fun MyDetailsItem(
    presenting: UIRequestSendingPresenting,
    item: VTSDetailsItem.MyDetailsItem,
    detailsUiState: VTSViewModel.VTSDetailsUiState,
) {
    // fsExclude marks these personal values for exclusion from FullStory session capture.
    BentleyListItem(
        modifier = Modifier
            .fsExclude()
            .clickable(
                enabled = item.isEditable && detailsUiState.status != VTSViewModel.Status.ALARM,
                onClick = { invokeItemAction(item, detailsUiState) }
            ),
        title = item.title,
        titleTypography = BentleyTypography.subText.withColor(statusTextColor(detailsUiState.status)),
        content = item.value.nullIfBlank(),
        contentTypography = BentleyTypography.content.withColor(statusTextColor(detailsUiState.status)),
        showBottomContent = false,
        endContent = {
            renderTrailingIcon(
                item,
                detailsUiState,
                presenting
            )
        }
    )
}

/**
 * Chooses the trailing element from three cases. An editable row outside ALARM gets an action
 * chevron. A non-editable row outside ALARM, such as language, gets an info button explaining why
 * it cannot be changed. Any row in ALARM gets nothing.
 */
@Composable
private fun renderTrailingIcon(
    item: VTSDetailsItem.MyDetailsItem,
    detailsUiState: VTSViewModel.VTSDetailsUiState,
    presenting: UIRequestSendingPresenting,
) {
    if (item.isEditable && detailsUiState.status != VTSViewModel.Status.ALARM) {
        BentleyIcon(id = R.drawable.ic_list_item_action)
    } else if (!item.isEditable && detailsUiState.status != VTSViewModel.Status.ALARM) {
        BentleyIconButton(
            icon = R.drawable.ic_info,
            color = BentleyTheme.colors.iconTint,
            onClick = { presenting.showMessageDialog(R.string.vts_not_editable_info_message) },
            contentDescription = composeString(R.string.info_button_description)
        )
    }
}

/**
 * This is a second guard behind the clickable's enabled flag, so onSelected never runs for a
 * locked row. A null onSelected is simply ignored.
 */
private fun invokeItemAction(
    item: VTSDetailsItem.MyDetailsItem,
    detailsUiState: VTSViewModel.VTSDetailsUiState,
) {
    if (item.isEditable && detailsUiState.status != VTSViewModel.Status.ALARM) {
        item.onSelected?.invoke()
    }
}

/**
 * Section header row. Its info icon appears only for headers built with hasInfoIcon (My Details)
 * and only while the status is ALARM.
 */
@Composable
private fun HeaderItem(
    presenting: UIRequestSendingPresenting,
    item: VTSDetailsItem.HeaderItem,
    detailsUiState: VTSViewModel.VTSDetailsUiState,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.headerBackground)
            .padding(
                horizontal = Spacings.spacing16,
                vertical = Spacings.spacing8
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The remembered value is recomputed whenever detailsUiState changes, so it always mirrors
        // the current status.
        val inAlarmState = remember(detailsUiState) {
            mutableStateOf(detailsUiState.status == VTSViewModel.Status.ALARM)
        }

        // weight(1f) lets the title take all the remaining width, which pushes the optional icon
        // to the end of the row.
        BentleyStringText(
            text = item.title,
            typography = BentleyTypography.sectionHeader,
            modifier = Modifier.weight(1f)
        )
        if (item.hasInfoIcon && inAlarmState.value) {
            Image(
                painterResource(id = R.drawable.ic_info),
                modifier = Modifier
                    .size(Spacings.spacing24)
                    .clickable {
                        // Explains why the details are locked while the alarm is active.
                        presenting.showMessageDialog(R.string.vts_alarm_info_message)
                    },
                contentDescription = null,
                contentScale = ContentScale.Fit
            )
        }
    }

}

/**
 * Plain footer text with padding on all sides and no interaction.
 */
@Composable
private fun FooterItem(
    item: VTSDetailsItem.FooterItem,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(Spacings.spacing16)
    ) {
        BentleyStringText(
            text = item.title,
            typography = BentleyTypography.subText,
        )
    }
}

/**
 * Tappable certificate row. The tap hands the current registration and the loader to
 * downloadCertificate.
 */
@Composable
private fun CertificateItem(
    presenting: UIRequestSendingPresenting,
    item: VTSDetailsItem.CertificateItem,
    registrationDetails: Registration?,
    loadCertificate: suspend (VIN: String) -> Result<ByteArray, ConnectorError>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // A tap is ignored when the registration or the needed vehicle field is null,
                // because downloadCertificate then returns without sending anything.
                downloadCertificate(registrationDetails, presenting, loadCertificate)
            }
            .padding(
                Spacings.spacing16
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(id = R.drawable.ic_certificate),
            contentDescription = null
        )
        BentleyStringText(
            text = item.title,
            typography = BentleyTypography.content,
            maxLines = 2,
            modifier = Modifier
                .weight(1f)
                .padding(start = Spacings.spacing12)
        )
        // The same chevron that editable detail rows use.
        BentleyIcon(id = R.drawable.ic_list_item_action)
    }
}

/**
 * Runs loadCertificate under a progress banner and opens the returned bytes as a PDF on success.
 * The value passed to the loader is the vehicle's registrationCountryCode, bound locally as vin.
 */
private fun downloadCertificate(
    registrationDetails: Registration?,
    presenting: UIRequestSendingPresenting,
    loadCertificate: suspend (VIN: String) -> Result<ByteArray, ConnectorError>
) {
    registrationDetails?.vehicle?.registrationCountryCode?.let { vin ->
        presenting.launchRequestWithProgressAndBanner(
            failureTitle = getStringWithArgs(R.string.vts_certificate_load_failure),
            block = {
                loadCertificate(vin)
            },
            handleSuccess = { presenting.openCertificatePdf(it) },
            progressText = getStringWithArgs(R.string.vts_certificate_loading_message)
        )
    }
}

/**
 * Pushes a PDF viewer over the tab with a fixed file name; the PDF can be shared from it.
 */
private fun UIRequestSendingPresenting.openCertificatePdf(bytes: ByteArray) {
    pushFragment(
        PDFToolbarFragment.newInstance(
            pdfByteArray = bytes,
            toolbarTitle = getStringWithArgs(R.string.vts_certificate_pdf_title),
            shareEnabled = true,
            fileName = "vehicle_tracking_certificate"
        )
    )
}

/**
 * Converts socContactLanguage into a display language through toLocaleOrNull, and returns an
 * empty string when no locale results.
 */
fun Registration.languageDisplayName(): String {
    return socContactLanguage.toLocaleOrNull()?.displayLanguage.orEmpty()
}

/**
 * Shows an alert with the given message and a single dismiss button.
 */
fun UIPresenting.showMessageDialog(resourceId: Int) {
    // Uses the shared positive-button title as the only action.
    showDialog(
        AlertDialogViewModel(
            message = getStringWithArgs(resourceId),
            positiveButtonTitle = getStringWithArgs(R.string.dialog_positive_button)
        )
    )
}

/**
 * A phone number is formatted only when both its country code and subscriber number are present.
 * Otherwise the result is null, which the caller turns into an empty string, so the row shows no
 * value.
 */
private fun Registration.formatPrimaryPhone(): String? {
    val countryCode = user.phoneNumber?.countryCode
    val subscriberNumber = user.phoneNumber?.subscriberNumber
    return if (countryCode != null && subscriberNumber != null) {
        VTSRegistrationViewModel.formatPhoneNumber(countryCode, subscriberNumber)
    } else {
        null
    }
}

/**
 * Builds the fixed-order row list from a Registration, or returns null when there is none. Each
 * edit callback captures the registration as it was at build time, and on completion ignores the
 * Registration handed to onUpdate and calls reloadRegistrationDetails instead.
 */
fun UIRequestSendingPresenting.buildDetailItems(
    registrationDetails: Registration?,
    vin: String,
    reloadRegistrationDetails: () -> Unit,
): List<VTSDetailsItem>? {
    val item = registrationDetails?.let {
        // One copy of the vehicle is made per build and shared by every edit flow started from
        // this list.
        val vehicle = it.vehicle.copyVehicle()
        listOf(
            VTSDetailsItem.HeaderItem(
                title = getStringWithArgs(R.string.vts_certificate_section_title)
            ),
            VTSDetailsItem.CertificateItem(
                title = getStringWithArgs(R.string.vts_certificate_item_title)
            ),
            VTSDetailsItem.HeaderItem(
                title = getStringWithArgs(R.string.vts_my_details_section_title),
                hasInfoIcon = true
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_name_title),
                value = (it.fullName()),
                onSelected = { editName(vehicle, it) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_email_title),
                value = it.user.email.orEmpty(),
                onSelected = { editEmail(vehicle, it) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_address_title),
                value = (it.addressSummary()),
                onSelected = { editAddress(vehicle, it) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_phone_title),
                value = it.formatPrimaryPhone().orEmpty(),
                onSelected = { editPhone(vehicle, it, vin) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_additional_numbers_title),
                value = it.formatPhoneNumberText(),
                onSelected = { editAdditionalNumbers(vehicle, it) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_vehicle_title),
                value = it.vehicleDescription(),
                onSelected = { editVehicle(vehicle, it) { reloadRegistrationDetails() } }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = null,
                value = getStringWithArgs(R.string.vts_security_question_title),
                onSelected = {
                    editSecurityQuestion(
                        vehicle,
                        it,
                        vin
                    ) { reloadRegistrationDetails() }
                }
            ),
            VTSDetailsItem.MyDetailsItem(
                title = getStringWithArgs(R.string.vts_language_title),
                isEditable = false,
                value = it.languageDisplayName(),
                onSelected = null
            ),
            VTSDetailsItem.FooterItem(
                title = getStringWithArgs(R.string.vts_footer_text)
            )
        )
    }
    return item
}

/**
 * The editor needs fresh data before it can open, so this first calls fetchTrackingStatus(vin)
 * under a progress banner. The edit fragment is pushed only from the success callback and is
 * seeded with the current language, question code and answer.
 */
private fun UIRequestSendingPresenting.editSecurityQuestion(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    vin: String,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    launchRequestWithProgressAndBanner(
        failureTitle = getStringWithArgs(R.string.vts_edit_request_error),
        block = {
            BackendManager.bentleyConnector.fetchTrackingStatus(vin)
        },
        handleSuccess = { securityQuestionsAndAvailableCountries ->
            pushFragment(
                VTSEditSecurityQuestionFragment.newInstance(
                    vehicle = vehicle,
                    viewModel = VTSSecurityQuestionViewModel(
                        securityQuestionsAndAvailableCountries,
                        socLanguage = bindable { registrationDetails.socContactLanguage },
                        savedSecurityQuestionCode = registrationDetails.securityQuestionCode,
                        savedSecurityAnswer = registrationDetails.securityQuestionAnswer,
                        submitRegistration = { null }
                    ),
                    onUpdate = onUpdate
                )
            )
        },
        progressText = getStringWithArgs(R.string.vts_security_question_loading_message)
    )
}

/**
 * Opens the vehicle editor with the current model, colour, body and category. Missing plate
 * country and number are passed as empty strings.
 */
private fun UIRequestSendingPresenting.editVehicle(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditVehicleFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSVehicleViewModel(
                vtsAssetData = postcodes,
                savedModel = registrationDetails.vehicle.modelName,
                savedColor = registrationDetails.vehicle.colour,
                savedBodyType = registrationDetails.vehicle.bodyType,
                savedCategoryType = registrationDetails.vehicle.categoryType,
                savedCountry = registrationDetails.vehicle.registrationCountryCode.orEmpty(),
                savedRegistrationNumber = registrationDetails.vehicle.licensePlate.orEmpty()
            ),
            onUpdate = onUpdate
        )
    )
}

/**
 * The phone view model's completion callback needs a reference to the view model itself.
 * selfReference supplies it: the callback receives the reference as it and passes it on, and the
 * view model is read only later, when verification starts.
 */
private fun UIRequestSendingPresenting.editPhone(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    vin: String,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    val phoneViewModel = selfReference<VTSPhoneViewModel> {
        VTSPhoneViewModel(postcodes, vin, registrationDetails.user.phoneNumber) {
            this@editPhone.startPhoneVerification(vehicle, vin, it, onUpdate)
        }
    }

    pushFragment(
        VTSEditPhoneFragment.newInstance(phoneViewModel)
    )
}

/**
 * Pushes the verification screen for the number just entered, giving it the phone view model
 * through selfReference.self. The second argument to pushFragment is false here, unlike the other
 * pushes in this file.
 */
private fun UIRequestSendingPresenting.startPhoneVerification(
    vehicle: RegistrationVehicle,
    vin: String,
    selfReference: SelfReference<VTSPhoneViewModel>,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditVerificationFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSRegistrationVerificationViewModel(
                vin, selfReference.self
            ),
            onUpdate = onUpdate
        ),
        false
    )
}

/**
 * The address lines are spread over three fields by position, and any missing line, postcode or
 * country becomes an empty string. For example, a two-line address fills fields one and two and
 * leaves field three empty.
 */
private fun UIRequestSendingPresenting.editAddress(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditAddressFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSAddressViewModel(
                vtsAssetData = postcodes,
                savedCountry = registrationDetails.user.countryCode,
                savedAddress = registrationDetails.user.addressLines.firstOrNull().orEmpty(),
                savedAddressLine2 = registrationDetails.user.addressLines.getOrNull(1)
                    .orEmpty(),
                savedAddressLine3 = registrationDetails.user.addressLines.getOrNull(2)
                    .orEmpty(),
                savedCity = registrationDetails.user.city.orEmpty(),
                savedPostCode = registrationDetails.user.zipCode.orEmpty()
            ),
            onUpdate = onUpdate
        )
    )
}

/**
 * The email editor reuses VTSNameViewModel, seeded only with the email.
 */
private fun UIRequestSendingPresenting.editEmail(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditEmailFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSNameViewModel(
                savedEmail = registrationDetails.user.email.orEmpty()
            ),
            onUpdate = onUpdate
        )
    )
}

/**
 * Seeds VTSNameViewModel with the first and last name, turning nulls into empty strings.
 */
private fun UIRequestSendingPresenting.editName(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditNameFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSNameViewModel(
                savedFirstName = registrationDetails.user.firstName.orEmpty(),
                savedLastName = registrationDetails.user.lastName.orEmpty(),
            ),
            onUpdate = onUpdate
        )
    )
}

/**
 * Opens the additional numbers editor, seeding its view model from the first and second entries of
 * user.additionalPhoneNumbers.
 */
private fun UIRequestSendingPresenting.editAdditionalNumbers(
    vehicle: RegistrationVehicle,
    registrationDetails: Registration,
    onUpdate: (registrationDetails: Registration) -> Unit,
) {
    pushFragment(
        VTSEditAdditionalNumbersFragment.newInstance(
            vehicle = vehicle,
            viewModel = VTSAdditionalNumbersViewModel(
                vtsAssetData = postcodes,
                savedPhoneNumber1 = registrationDetails.user.additionalPhoneNumbers.firstOrNull(),
                savedPhoneNumber2 = registrationDetails.user.additionalPhoneNumbers.getOrNull(1)
            ),
            onUpdate = onUpdate
        )
    )
}

/**
 * Puts each stored number on its own line, in list order; an empty list gives an empty string.
 */
private fun Registration.formatPhoneNumberText(): String =
    user.additionalPhoneNumbers.joinToString("\n") {
        formatPhoneNumber(it)
    }

/**
 * Uses the same formatter as the primary phone, so every number displays in one format.
 */
private fun formatPhoneNumber(phoneNumber: PhoneNumber): CharSequence {
    return VTSRegistrationViewModel.formatPhoneNumber(
        phoneNumber.countryCode,
        phoneNumber.subscriberNumber
    )
}

/**
 * Produces a single line of the form colour, model, plate. The colour is the user-facing string
 * that VTSVehicleInformation.colors holds for the colour.
 */
private fun Registration.vehicleDescription(): String {
    return "${VTSVehicleInformation.colors.firstOrNull { it.fwColor == vehicle.colour }?.userFacingString}, ${vehicle.modelName}, ${vehicle.licensePlate.orEmpty()}"
}

/**
 * Builds a four-part block separated by newlines. It holds each address line on its own line,
 * then the city, then the postcode, then the country.
 */
private fun Registration.addressSummary(): String {
    return "${user.addressLines.joinToString("\n")}\n" +
            "${user.city.orEmpty()}\n" +
            "${user.zipCode}\n" +
            user.countryCode
}

/**
 * First and last name joined by a single space.
 */
private fun Registration.fullName() = "${user.firstName} ${user.lastName}"

/**
 * Builds a new RegistrationVehicle from the same field values, so the edit screens receive a
 * separate instance from the registration's own vehicle.
 */
private fun RegistrationVehicle.copyVehicle(): RegistrationVehicle {
    return RegistrationVehicle(
        vin = vin,
        modelName = modelName,
        registrationCountryCode = registrationCountryCode,
        registrationStateCode = registrationStateCode,
        categoryType = categoryType,
        bodyType = bodyType,
        colour = colour,
        licensePlate = licensePlate
    )
}

/**
 * Only ALARM selects the alarm text colour. Every other status, including null, uses the normal
 * text colour.
 */
@Composable
private fun statusTextColor(status: VTSViewModel.Status?): Color {
    return when (status) {
        VTSViewModel.Status.ALARM -> BentleyTheme.colors.errorText
        else -> BentleyTheme.colors.textPrimary
    }
}
