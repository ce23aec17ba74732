/*
 * Turns one space-separated dependency line into a record of name, version, platform and artefact
 * type, reading fields by position so that missing fields become empty strings.
 */
package uk.co.obtenix.mybentley.gem.debugging

/**
 * Dependency parsed from one line of Catalyzer.fixed.
 */
data class KayleeDependency(
    val name: String,
    val version: String,
    val plattform: String,
    val artefactType: String
) {

    companion object {
        fun parse(line: String): KayleeDependency {
            // Splits on single spaces only, so a doubled space yields an empty field and shifts
            // every later position.
            val parts = line.split(" ")
            if (parts.trimmedItemOrEmpty(2) == "==") { // parse with "==" operator
                // E.g. "lib ios == 1.2 aar:x" gives name lib, platform ios, version 1.2 and
                // artefact type aar.
                return KayleeDependency(
                    name = parts.trimmedItemOrEmpty(0),
                    version = parts.trimmedItemOrEmpty(3),
                    plattform = parts.trimmedItemOrEmpty(1),
                    artefactType = parts.trimmedItemOrEmpty(4).substringBefore(":"),
                )
            } else { // without "==", the version is the third field
                // E.g. "lib ios 1.2 aar" gives the same record.
                return KayleeDependency(
                    name = parts.trimmedItemOrEmpty(0),
                    version = parts.trimmedItemOrEmpty(2),
                    plattform = parts.trimmedItemOrEmpty(1),
                    artefactType = parts.trimmedItemOrEmpty(3).substringBefore(":")
                )
            }
        }
    }

}
