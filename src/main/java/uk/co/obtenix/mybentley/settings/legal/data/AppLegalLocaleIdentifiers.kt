/*
 * The markets whose legal documents are requested under a fixed locale: each pairs the country
 * code with the language code the legal backend takes for it (Chinese variants of Taiwan and
 * Hong Kong carry their region in the language code).
 */
package uk.co.obtenix.mybentley.settings.legal.data

enum class AppLegalLocaleIdentifiers(val countryCode: String, val languageCode: String) {
    GERMANY("DE", "de"),
    GREAT_BRITAIN("GB", "en"),
    CHINA("CN", "zh"),
    TAIWAN("TW", "zh-TW"),
    HONKONG("HK", "zh-HK"),
    SOUTH_KOREA("KR", "ko")
}
