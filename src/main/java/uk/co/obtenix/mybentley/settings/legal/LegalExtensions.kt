/*
 * Two helpers for legal documents. One maps each document type to its localized display title,
 * using market-specific wording for some types. The other turns the latest document's location
 * into a URLObject. That object pairs a remote URL requesting HTML with a local file and the
 * document's version numbers.
 */
package uk.co.obtenix.mybentley.settings.legal

import android.net.Uri
import de.ixmevex.bentleyconnector.legals.LatestLegalDocument
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.downloader.legal.LegacyFileResources
import uk.co.obtenix.mybentley.util.downloader.legal.URLObject
import uk.co.obtenix.mybentley.util.kotlin.getAppString

/**
 * The when is used as an expression with no else branch, so every enum entry must be mapped.
 * Adding a new document type will not compile until it gets a string here.
 */
fun LegalDocumentType.userFacingString(): String {
    return when (this) {
        // isUkMarket is read on each call. Only the app privacy policy, app terms and conditions,
        // IDK privacy policy and IDK terms of use have separate UK strings; every other type uses
        // one string for all markets.
        LegalDocumentType.AppPrivacyPolicy -> if (BentleyApplication.isUkMarket) getAppString(R.string.legal_app_privacy_policy_uk) else getAppString(R.string.legal_app_privacy_policy)
        LegalDocumentType.AppTermsAndConditions -> if (BentleyApplication.isUkMarket) getAppString(R.string.legal_app_terms_and_conditions_uk) else getAppString(R.string.legal_app_terms_and_conditions)
        LegalDocumentType.AppCrossBorderPolicy -> getAppString(R.string.legal_app_cross_border_policy)
        LegalDocumentType.AppTermsOfUse -> getAppString(R.string.legal_app_terms_of_use)
        LegalDocumentType.IDKPrivacyPolicy -> if (BentleyApplication.isUkMarket) getAppString(R.string.legal_idk_privacy_policy_uk) else getAppString(R.string.legal_idk_privacy_policy)
        LegalDocumentType.IDKTermsOfUse -> if (BentleyApplication.isUkMarket) getAppString(R.string.legal_idk_terms_of_use_uk) else getAppString(R.string.legal_idk_terms_of_use)
        LegalDocumentType.IDKCrossBorderPolicy -> getAppString(R.string.legal_idk_cross_border_policy)
        // The two third-party provision types share one topic but map to separate primary and
        // secondary strings.
        LegalDocumentType.BentleyIDProvisionOfInformationToThirdPartiesBML -> getAppString(R.string.legal_id_third_party_information_provision_primary)
        LegalDocumentType.BentleyIDProvisionOfInformationToThirdPartiesVWGK -> getAppString(R.string.legal_id_third_party_information_provision_secondary)
        LegalDocumentType.BentleyIDTermsOfUse -> getAppString(R.string.legal_id_terms_of_use)
        LegalDocumentType.BentleyIDUseAndCollectionOfPersonalInformation -> getAppString(R.string.legal_id_use_and_collection_of_personal_information)
        LegalDocumentType.ConsentToProvisionOfPersonalInformationToThirdParties -> getAppString(R.string.legal_consent_to_provision_of_personal_information_to_third_parties)
        LegalDocumentType.InternationalTransferOfPersonalInformation -> getAppString(R.string.legal_international_transfer_of_personal_information)
        LegalDocumentType.LocationBasedServicesTermsOfUse -> getAppString(R.string.legal_location_based_services_terms_of_use)
        LegalDocumentType.LocationInformationBusinessTermsOfUse -> getAppString(R.string.legal_location_information_business_terms_of_use)
        LegalDocumentType.MyBentleyServicesPersonalDataCollection -> getAppString(R.string.legal_services_personal_data_collection)
        LegalDocumentType.MyBentleyServicesPersonalDataProcessing -> getAppString(R.string.legal_services_personal_data_processing)
        LegalDocumentType.MyBentleyServicesTermsOfUse -> getAppString(R.string.legal_services_terms_of_use)
        LegalDocumentType.PrivacyPolicyNoTickboxRequired -> getAppString(R.string.legal_privacy_policy_no_tickbox_required)
    }
}

fun LatestLegalDocument.toUrlObject(type: LegalDocumentType): URLObject {
    // appendQueryParameter keeps any query already in location and adds format=html after it. For
    // example, doc?lang=en becomes doc?lang=en&format=html.
    val urlString = Uri.parse(location).buildUpon()
        .appendQueryParameter("format", "html")
        .build()

    // The id comes from the type argument, not from the document itself, so the caller must pass
    // the type that matches this document. The local file is looked up by that same id, keeping
    // the remote and local entries aligned.
    return URLObject(
        identifier = type.documentId,
        url = urlString,
        destinationFile = LegacyFileResources.fileResource(type.documentId),
        majorVersion = this.majorVersion,
        minorVersion = this.minorVersion
    )
}
