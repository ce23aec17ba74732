/*
 * Defines a small value type that wraps a raw language tag string and offers a fixed catalogue of
 * prebuilt instances of it. Because ResultLanguage is a data class, equality, hashing and toString
 * all come from rawValue alone, so any two instances built from the same string are
 * interchangeable in comparisons and as map or set keys. The companion holds one shared instance
 * per language as an uppercase constant, and a second set of lowercase getters hands back those
 * same constants. Nothing checks rawValue, so callers may build an instance from any string,
 * including one the constants do not cover.
 */
package technology.cariad.cat.google.places

/**
 * A language in which results are returned.
 *
 * @property rawValue A [String] representing a result language.
 */
data class ResultLanguage(val rawValue: String) {

    /**
     * Companion members are set up once, when the companion is first touched, in declaration
     * order, and every uppercase constant then lives for the rest of the process. Region-qualified
     * tags such as zh-CN or pt-BR sit beside plain ones, and each string is stored exactly as
     * written, so its case and hyphenation reach consumers unchanged. Since rawValue is a val,
     * copy(rawValue = ...) always yields a new instance and can never alter a shared constant.
     */
    companion object {

        /**
         * A [ResultLanguage] representation of [Afrikaans]
         */
        val AFRIKAANS = ResultLanguage("af")

        /**
         * A [ResultLanguage] representation of [The Shqip Language]
         */
        val ALBANIAN = ResultLanguage("sq")

        /**
         * A [ResultLanguage] representation of [The Amharic Language]
         */
        val AMHARIC = ResultLanguage("am")

        /**
         * A [ResultLanguage] representation of [The Arabic Language]
         */
        val ARABIC = ResultLanguage("ar")

        /**
         * An alternative [ARABIC].
         */
        val ARABIC_ALT = ResultLanguage("ar")

        /**
         * A [ResultLanguage] representation of [Azerbaijani]
         */
        val AZERBAIJANI = ResultLanguage("az")

        /**
         * A [ResultLanguage] representation of [The Euskararen Language]
         */
        val BASQUE = ResultLanguage("eu")

        /**
         * A [ResultLanguage] representation of [The Belarusian Language]
         */
        val BELARUSIAN = ResultLanguage("be")

        /**
         * A [ResultLanguage] representation of [The Bengali Language]
         */
        val BENGALI = ResultLanguage("bn")

        /**
         * A [ResultLanguage] representation of [The Bosanski Language]
         */
        val BOSNIAN = ResultLanguage("bs")

        /**
         * A [ResultLanguage] representation of [The Bulgarian Language]
         */
        val BULGARIAN = ResultLanguage("bg")

        /**
         * A [ResultLanguage] representation of [Burmese]
         */
        val BURMESE = ResultLanguage("my")

        /**
         * A [ResultLanguage] representation of [The Catala Language]
         */
        val CATALAN = ResultLanguage("ca")

        /**
         * A [ResultLanguage] representation of [`中文`]
         */
        val CHINESE = ResultLanguage("zh")

        /**
         * A [ResultLanguage] representation of [Chinese (Simplified)]
         */
        val CHINESE_SIMPLIFIED = ResultLanguage("zh-CN")

        /**
         * A [ResultLanguage] representation of [中文（香港）]
         */
        val CHINESE_HONG_KONG = ResultLanguage("zh-HK")

        /**
         * A [ResultLanguage] representation of [Chinese (Traditional)]
         */
        val CHINESE_TAIWAN = ResultLanguage("zh-TW")

        /**
         * A [ResultLanguage] representation of [The Hrvatski Language]
         */
        val CROATIAN = ResultLanguage("hr")

        /**
         * A [ResultLanguage] representation of [Cestina]
         */
        val CZECH = ResultLanguage("cs")

        /**
         * A [ResultLanguage] representation of [Dansk]
         */
        val DANISH = ResultLanguage("da")

        /**
         * A [ResultLanguage] representation of [The Nederlandse Language]
         */
        val DUTCH = ResultLanguage("nl")

        /**
         * A [ResultLanguage] representation of [English]
         */
        val ENGLISH = ResultLanguage("en")

        /**
         * A [ResultLanguage] representation of [English (Australian)]
         */
        val ENGLISH_AUSTRALIA = ResultLanguage("en-AU")

        /**
         * A [ResultLanguage] representation of [English (Great Britain)]
         */
        val ENGLISH_UK = ResultLanguage("en-GB")

        /**
         * A [ResultLanguage] representation of [Eesti]
         */
        val ESTONIAN = ResultLanguage("et")

        /**
         * A [ResultLanguage] representation of [فارسى]
         */
        val PERSIAN = ResultLanguage("fa")

        /**
         * A [ResultLanguage] representation of [Finnish]
         */
        val FINNISH = ResultLanguage("fi")

        /**
         * A [ResultLanguage] representation of [The Filipino Language]
         */
        val FILIPINO = ResultLanguage("fil")

        /**
         * A [ResultLanguage] representation of [The Francais Language]
         */
        val FRENCH = ResultLanguage("fr")

        /**
         * A [ResultLanguage] representation of [The Français (Canada) Language]
         */
        val FRENCH_CANADA = ResultLanguage("fr-CA")

        /**
         * A [ResultLanguage] representation of [The Galego Language]
         */
        val GALICIAN = ResultLanguage("gl")

        /**
         * A [ResultLanguage] representation of [The Georgian Language]
         */
        val GEORGIAN = ResultLanguage("ka")

        /**
         * A [ResultLanguage] representation of [The Deutsch Language]
         */
        val GERMAN = ResultLanguage("de")

        /**
         * A [ResultLanguage] representation of [The Ellinika Language]
         */
        val GREEK = ResultLanguage("el")

        /**
         * A [ResultLanguage] representation of [ગુજરાતી]
         */
        val GUJARATI = ResultLanguage("gu")

        /**
         * A [ResultLanguage] representation of [עברית]
         */
        val HEBREW = ResultLanguage("iw")

        /**
         * A [ResultLanguage] representation of [The Hindi Language]
         */
        val HINDI = ResultLanguage("hi")

        /**
         * A [ResultLanguage] representation of [The Magyar Language]
         */
        val HUNGARIAN = ResultLanguage("hu")

        /**
         * A [ResultLanguage] representation of [Icelandic]
         */
        val ICELANDIC = ResultLanguage("is")

        /**
         * A [ResultLanguage] representation of [The Indonesian Language]
         */
        val INDONESIAN = ResultLanguage("id")

        /**
         * A [ResultLanguage] representation of [The Italiano Language]
         */
        val ITALIAN = ResultLanguage("it")

        /**
         * A [ResultLanguage] representation of [`日本語`]
         */
        val JAPANESE = ResultLanguage("ja")

        /**
         * A [ResultLanguage] representation of [ಕನ್ನಡ]
         */
        val KANNADA = ResultLanguage("kn")

        /**
         * A [ResultLanguage] representation of [Қазақ]
         */
        val KAZAKH = ResultLanguage("kk")

        /**
         * A [ResultLanguage] representation of [Khmer]
         */
        val KHMER = ResultLanguage("km")

        /**
         * A [ResultLanguage] representation of [한국어]
         */
        val KOREAN = ResultLanguage("ko")

        /**
         * A [ResultLanguage] representation of [Kyrgyz]
         */
        val KYRGYZ = ResultLanguage("ky")

        /**
         * A [ResultLanguage] representation of [The Lao Language]
         */
        val LAO = ResultLanguage("lo")

        /**
         * A [ResultLanguage] representation of [The Latviesu Language]
         */
        val LATVIAN = ResultLanguage("lv")

        /**
         * A [ResultLanguage] representation of [The Lietuviškas Language]
         */
        val LITHUANIAN = ResultLanguage("lt")

        /**
         * A [ResultLanguage] representation of [The Macedonian Language]
         */
        val MACEDONIAN = ResultLanguage("mk")

        /**
         * A [ResultLanguage] representation of [The Bahasa Melayu Language]
         */
        val MALAY = ResultLanguage("ms")

        /**
         * A [ResultLanguage] representation of [The Malayalam Language]
         */
        val MALAYALAM = ResultLanguage("ml")

        /**
         * A [ResultLanguage] representation of [The Marathi Language]
         */
        val MARATHI = ResultLanguage("mr")

        /**
         * A [ResultLanguage] representation of [Mongolian]
         */
        val MONGOLIAN = ResultLanguage("mn")

        /**
         * A [ResultLanguage] representation of [Nepali]
         */
        val NEPALI = ResultLanguage("ne")

        /**
         * A [ResultLanguage] representation of [Norsk]
         */
        val NORWEGIAN = ResultLanguage("no")

        /**
         * A [ResultLanguage] representation of [Polski]
         */
        val POLISH = ResultLanguage("pl")

        /**
         * A [ResultLanguage] representation of [Portugues]
         */
        val PORTUGUESE = ResultLanguage("pt")

        /**
         * A [ResultLanguage] representation of [Portugues (Brasil)]
         */
        val PORTUGUESE_BRAZIL = ResultLanguage("pt-BR")

        /**
         * A [ResultLanguage] representation of [Portuguese (Portugal)]
         */
        val PORTUGUESE_PORTUGAL = ResultLanguage("pt-PT")

        /**
         * A [ResultLanguage] representation of [The ਪੰਜਾਬੀ Language]
         */
        val PUNJABI = ResultLanguage("pa")

        /**
         * A [ResultLanguage] representation of [Romanian]
         */
        val ROMANIAN = ResultLanguage("ro")

        /**
         * A [ResultLanguage] representation of [Russian]
         */
        val RUSSIAN = ResultLanguage("ru")

        /**
         * A [ResultLanguage] representation of [The Srpski Language]
         */
        val SERBIAN = ResultLanguage("sr")

        /**
         * A [ResultLanguage] representation of [The සිංහල Language]
         */
        val SINHALA = ResultLanguage("si")

        /**
         * A [ResultLanguage] representation of [The Slovak Language]
         */
        val SLOVAK = ResultLanguage("sk")

        /**
         * A [ResultLanguage] representation of [The Slovenscina Language]
         */
        val SLOVENIAN = ResultLanguage("sl")

        /**
         * A [ResultLanguage] representation of [The Español Language]
         */
        val SPANISH = ResultLanguage("es")

        /**
         * A [ResultLanguage] representation of [The Español (Latinoamérica) Language]
         */
        val SPANISH_LATIN_AMERICA = ResultLanguage("es-419")

        /**
         * A [ResultLanguage] representation of [The Kiswahili Language]
         */
        val SWAHILI = ResultLanguage("sw")

        /**
         * A [ResultLanguage] representation of [The Svenska Language]
         */
        val SWEDISH = ResultLanguage("sv")

        /**
         * A [ResultLanguage] representation of [The Tamil Language]
         */
        val TAMIL = ResultLanguage("ta")

        /**
         * A [ResultLanguage] representation of [The Tenugu Language]
         */
        val TELUGU = ResultLanguage("te")

        /**
         * A [ResultLanguage] representation of [The ไทย Language]
         */
        val THAI = ResultLanguage("th")

        /**
         * A [ResultLanguage] representation of [The Turkce Language]
         */
        val TURKISH = ResultLanguage("tr")

        /**
         * A [ResultLanguage] representation of [The Ukraini Language]
         */
        val UKRAINIAN = ResultLanguage("uk")

        /**
         * A [ResultLanguage] representation of [The Urdu Language]
         */
        val URDU = ResultLanguage("ur")

        /**
         * A [ResultLanguage] representation of [The Uzbek Language]
         */
        val UZBEK = ResultLanguage("uz")

        /**
         * A [ResultLanguage] representation of [The Tieng Viet Language]
         */
        val VIETNAMESE = ResultLanguage("vi")

        /**
         * A [ResultLanguage] representation of [The Zulu Language]
         */
        val ZULU = ResultLanguage("zu")

        /**
         * The lowercase properties below have no backing field. Each getter returns the matching
         * uppercase constant, so repeated reads yield the very same instance, and even a reference
         * check with === holds between afrikaans and AFRIKAANS. The list is kept by hand rather
         * than derived from the constants, so adding a constant does not add a getter.
         */
        val afrikaans get() = AFRIKAANS
        val albanian get() = ALBANIAN
        val amharic get() = AMHARIC
        val arabic get() = ARABIC
        /**
         * arabic and arabicAlt return two distinct objects, ARABIC and ARABIC_ALT, built by
         * separate constructor calls, yet both wrap ar. Data-class equality makes them equal with
         * one hash code, so a set holding both keeps only one, while === between them is false.
         */
        val arabicAlt get() = ARABIC_ALT
        val azerbaijani get() = AZERBAIJANI
        val basque get() = BASQUE
        val belarusian get() = BELARUSIAN
        val bengali get() = BENGALI
        val bosnian get() = BOSNIAN
        val bulgarian get() = BULGARIAN
        val burmese get() = BURMESE
        val catalan get() = CATALAN
        /**
         * Between catalan and croatian there is no getter for any Chinese constant. zh, zh-CN,
         * zh-HK and zh-TW are reachable only through CHINESE, CHINESE_SIMPLIFIED,
         * CHINESE_HONG_KONG and CHINESE_TAIWAN.
         */
        val croatian get() = CROATIAN
        val czech get() = CZECH
        val danish get() = DANISH
        val dutch get() = DUTCH
        /**
         * english returns only the plain en instance. The Australian and British variants exist
         * solely as ENGLISH_AUSTRALIA and ENGLISH_UK, and they never equal this one because their
         * rawValue strings differ.
         */
        val english get() = ENGLISH
        val estonian get() = ESTONIAN
        val persian get() = PERSIAN
        /**
         * FILIPINO is the only entry whose tag has three letters, fil. Code that assumes every
         * base tag is two characters long, for example to split a language from its region, must
         * allow for it.
         */
        val filipino get() = FILIPINO
        val finnish get() = FINNISH
        /**
         * french maps to fr only. The fr-CA tag is exposed only as FRENCH_CANADA.
         */
        val french get() = FRENCH
        val galician get() = GALICIAN
        val georgian get() = GEORGIAN
        val german get() = GERMAN
        val greek get() = GREEK
        val gujarati get() = GUJARATI
        /**
         * hebrew returns HEBREW, whose stored tag is iw. The value is used exactly as it stands,
         * so anything matching on rawValue has to compare against iw.
         */
        val hebrew get() = HEBREW
        val hindi get() = HINDI
        val hungarian get() = HUNGARIAN
        val icelandic get() = ICELANDIC
        val indonesian get() = INDONESIAN
        val italian get() = ITALIAN
        val japanese get() = JAPANESE
        val kannada get() = KANNADA
        val kazakh get() = KAZAKH
        val khmer get() = KHMER
        val korean get() = KOREAN
        val kyrgyz get() = KYRGYZ
        /**
         * No getter for LAO sits between kyrgyz and latvian, so lo is available only through the
         * constant.
         */
        val latvian get() = LATVIAN
        val lithuanian get() = LITHUANIAN
        val macedonian get() = MACEDONIAN
        val malay get() = MALAY
        val malayalam get() = MALAYALAM
        val marathi get() = MARATHI
        val mongolian get() = MONGOLIAN
        val nepali get() = NEPALI
        val norwegian get() = NORWEGIAN
        val polish get() = POLISH
        /**
         * portuguese yields pt alone. PORTUGUESE_BRAZIL and PORTUGUESE_PORTUGAL, holding pt-BR and
         * pt-PT, have no lowercase counterparts.
         */
        val portuguese get() = PORTUGUESE
        val punjabi get() = PUNJABI
        val romanian get() = ROMANIAN
        val russian get() = RUSSIAN
        val serbian get() = SERBIAN
        val sinhala get() = SINHALA
        val slovak get() = SLOVAK
        val slovenian get() = SLOVENIAN
        /**
         * spanish yields es. The SPANISH_LATIN_AMERICA constant, whose tag carries a numeric
         * region part instead of two letters, has no getter, so it is reached only through the
         * constant.
         */
        val spanish get() = SPANISH
        /**
         * SWAHILI has no getter here, so sw is reached only through the constant.
         */
        val swedish get() = SWEDISH
        val tamil get() = TAMIL
        val telugu get() = TELUGU
        val thai get() = THAI
        val turkish get() = TURKISH
        val ukrainian get() = UKRAINIAN
        val urdu get() = URDU
        /**
         * Like every getter here, uzbek is declared without a type. Kotlin infers ResultLanguage
         * from the constant it returns, so changing a constant's declared type changes the
         * getter's type with it.
         */
        val uzbek get() = UZBEK
        /**
         * The list ends at vietnamese. ZULU, the last constant, has no lowercase getter.
         */
        val vietnamese get() = VIETNAMESE
    }
}
