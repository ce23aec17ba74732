/*
 * Turns a background color, a text color and an optional font into the style sheet text for the
 * license page. A caller builds a Values instance and calls toCss, and Values is the only variant
 * of the sealed parent. Colors are ARGB ints, and alphaFilteredHex drops their alpha before they
 * are written as hex.
 */
package technology.cariad.cat.license

/**
 * The configuration for the style of the license text.
 */
sealed class LicenseCSS {
    /**
     * Building the CSS from the internal values
     */
    abstract fun toCss(): String

    /**
     * Holds the different values which adjust the CSS output.
     *
     * @param backgroundColor Color of the complete page
     * @param textColor Color of the text elements
     * @param fontFace Holds font data
     */
    data class Values(
        val backgroundColor: Int = 0xFF000000.toInt(),
        val textColor: Int = 0xFFFFFFFF.toInt(),
        val fontFace: FontFace? = null
    ) : LicenseCSS() {

        /**
         * Makes font details useable for CSS/HTML
         *
         * @param name The name of the font as used in CSS
         * @param assetPath The path of the font file in assets
         */
        data class FontFace(
            val name: String,
            val assetPath: String
        )

        /**
         * Generates CSS based on the set values with a reasonable default format
         */
        override fun toCss(): String {
            /**
             * Links and body text share this one color. With the default textColor 0xFFFFFFFF the
             * alpha byte is masked off, giving "#ffffff".
             */
            val linkColor = "#" + textColor.alphaFilteredHex()
            val font = if (fontFace != null) {
                """@font-face { font-family:${fontFace.name}; src: url("${fontFace.assetPath}") }
"""
            } else {
                ""
            }

            val bodyFont = if (fontFace != null) {
                """   font-family: ${fontFace.name}
"""
            } else {
                ""
            }

            return StringBuilder()
                .append(font)
                .append("body { ")
                .append("   background-color:#${backgroundColor.alphaFilteredHex()};\n")
                .append("   text-align: center;\n")
                .append("   color: $linkColor;\n")
                .append("   word-break: break-word;\n")
                .append("$bodyFont}\n")
                .append("div.license_title { text-align: center; }\n")
                .append("div.license_body { text-align: left; }\n")
                .append("a:link, a:visited, a:focus, a:hover {\n")
                .append("    color: $linkColor;\n")
                .append("    text-decoration: none;\n")
                .append("}\n")
                .append("a:active { color: $linkColor; text-decoration: underline; }\n")
                .append("img.logo { width: 178pt; }\n")
                .toString()
        }
    }
}
