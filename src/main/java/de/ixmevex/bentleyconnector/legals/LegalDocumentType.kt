/*
 * Defines the closed set of legal documents the app can fetch, each a singleton holding the text
 * identifier the backend expects. The documents are grouped into three sealed families: App, IDK
 * and South Korea. LegalService picks the base URI by family, and LegalDocumentsRequest sends
 * documentId as the textId query parameter. Each family's companion lists all of its members, in
 * declaration order.
 */
package de.ixmevex.bentleyconnector.legals

/**
 * Being sealed, with only the three family classes as direct subtypes, lets the when in
 * LegalService.getLegalDocuments be exhaustive without an else branch. Adding a fourth family
 * breaks that when at compile time until the family is given a URI.
 */
sealed class LegalDocumentType(
    val documentId: String
) {

    /**
     * The identifier strings are sent verbatim, so spelling and casing must stay exactly as they
     * are. For example, "TermsofUse" with a lower-case "of" differs from the other identifiers'
     * casing.
     */
    data object AppPrivacyPolicy : AppLegalDocumentType("PrivacyPolicy")
    data object AppTermsAndConditions : AppLegalDocumentType("TermsAndConditions")
    data object AppTermsOfUse : AppLegalDocumentType("TermsofUse")
    data object AppCrossBorderPolicy : AppLegalDocumentType("bentleyservice-CrossBorderPolicy")
    /**
     * Documents of this family are fetched from LegalService.appLegalUri.
     */
    sealed class AppLegalDocumentType(documentID: String) : LegalDocumentType(documentID) {
        companion object {
            /**
             * The getter builds a new list on every read. A new App object must be added here by
             * hand, because the compiler does not check that this list is complete.
             */
            val appLegalDocumentTypes: List<AppLegalDocumentType>
                get() = listOf(
                    AppPrivacyPolicy,
                    AppTermsAndConditions,
                    AppTermsOfUse,
                    AppCrossBorderPolicy
                )
        }
    }

    data object IDKPrivacyPolicy : IDKLegalDocumentType("bentley-dataPrivacy")
    data object IDKTermsOfUse : IDKLegalDocumentType("bentley-termsofUse")
    data object IDKCrossBorderPolicy : IDKLegalDocumentType("bentley-CrossBorderPolicy")
    /**
     * Documents of this family are fetched from LegalService.idkLegalUri.
     */
    sealed class IDKLegalDocumentType(documentID: String) : LegalDocumentType(documentID) {
        companion object {
            /**
             * This list is kept by hand like the App list, so a new IDK object is missing from it
             * until it is added here.
             */
            val idkLegalDocumentTypes: List<IDKLegalDocumentType>
                get() = listOf(
                    IDKPrivacyPolicy,
                    IDKTermsOfUse,
                    IDKCrossBorderPolicy
                )
        }
    }

    data object BentleyIDTermsOfUse : SouthKoreaLegalDocumentType("Bentley_ID_Terms_of_Use")
    data object BentleyIDUseAndCollectionOfPersonalInformation : SouthKoreaLegalDocumentType("Document_Bentley_ID_Use_and_collection_of_Personal_Information")
    data object PrivacyPolicyNoTickboxRequired : SouthKoreaLegalDocumentType("Privacy_Policy_Notickboxrequired")
    data object BentleyIDProvisionOfInformationToThirdPartiesVWGK : SouthKoreaLegalDocumentType("Bentley_ID_Provision_of_Information_to_Third_Parties_VWGK")
    data object BentleyIDProvisionOfInformationToThirdPartiesBML : SouthKoreaLegalDocumentType("Bentley_ID_Provision_of_Information_to_Third_Parties_BML")
    data object MyBentleyServicesTermsOfUse : SouthKoreaLegalDocumentType("My_Bentley_Services_Terms_of_Use")
    data object MyBentleyServicesPersonalDataCollection : SouthKoreaLegalDocumentType("My_Bentley_Services_Personal_Data_Collection")
    data object MyBentleyServicesPersonalDataProcessing : SouthKoreaLegalDocumentType("My_Bentley_Services_Personal_Data_Processing")
    data object ConsentToProvisionOfPersonalInformationToThirdParties : SouthKoreaLegalDocumentType("Consent_to_Provision_of_Personal_Information_to_Third_Parties")
    data object InternationalTransferOfPersonalInformation : SouthKoreaLegalDocumentType("International_Transfer_of_Personal_Information")
    data object LocationBasedServicesTermsOfUse : SouthKoreaLegalDocumentType("Location_Based_Services_Terms_of_Use")
    data object LocationInformationBusinessTermsOfUse : SouthKoreaLegalDocumentType("Location_Information_Business_Terms_of_Use")
    /**
     * This family has twelve identifiers that use underscores instead of spaces.
     */
    sealed class SouthKoreaLegalDocumentType(documentID: String) : LegalDocumentType(documentID) {
        companion object {
            /**
             * This list must be updated by hand when a South Korea object is added or removed, and
             * it keeps declaration order.
             */
            val southKoreaLegalDocumentTypes: List<SouthKoreaLegalDocumentType>
                get() = listOf(
                    BentleyIDTermsOfUse,
                    BentleyIDUseAndCollectionOfPersonalInformation,
                    PrivacyPolicyNoTickboxRequired,
                    BentleyIDProvisionOfInformationToThirdPartiesVWGK,
                    BentleyIDProvisionOfInformationToThirdPartiesBML,
                    MyBentleyServicesTermsOfUse,
                    MyBentleyServicesPersonalDataCollection,
                    MyBentleyServicesPersonalDataProcessing,
                    ConsentToProvisionOfPersonalInformationToThirdParties,
                    InternationalTransferOfPersonalInformation,
                    LocationBasedServicesTermsOfUse,
                    LocationInformationBusinessTermsOfUse
                )
        }
    }
}
