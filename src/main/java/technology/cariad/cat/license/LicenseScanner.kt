/*
 * Reads license data bundled under the assets folder "licenses", where each subfolder holds an
 * Info.plist with metadata and a LICENSE.txt with the text. For each subfolder, scanLicenses calls
 * parseInfoPlist and readStreamAsString, then builds a License from the CFBundleName,
 * CFBundleVersion and LicenseStatus keys. Errors are logged and never thrown. An unreadable folder
 * becomes null in the list, and an assets folder that can't be listed gives an empty list.
 */
package technology.cariad.cat.license

import android.content.Context
import android.util.Xml
import com.fullstory.FS
import java.io.IOException
import java.io.InputStream
import java.util.Scanner
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Scans the android assets folder for the licenses and merges them into a list of License
 * elements.
 */
object LicenseScanner {

    /**
     * This function expects the textfiles in Utf-8
     *
     * @param inputStream InputStream to take the data from
     * @return the content of the given inputStream as String
     */
    fun readStreamAsString(inputStream: InputStream): String =
        Scanner(inputStream, Charsets.UTF_8.name()).useDelimiter("\\Z").next()

    /**
     * Transforms the input stream data into a Map for a single plist file. This function is
     * meant to work only on a plist file -> It will not take the root but the dict of the file.
     *
     * @param inputStream The input stream of the plist file that is the source for the parsed data
     *
     * @return The contents of the plist file as a map
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseInfoPlist(inputStream: InputStream): Map<String, String> {
        val result = mutableMapOf<String, String>()

        var parser: XmlPullParser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(inputStream, null)
        // The first nextTag moves to the root element and the second to its first child, which
        // must be a dict or require throws XmlPullParserException.
        parser.nextTag()
        parser.nextTag()
        parser.require(XmlPullParser.START_TAG, null, "dict")
        // The loop stops at the first end tag that next() reaches, which is the closing dict when
        // every entry is a key followed by a string. Whitespace text between entries is skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            // Only key elements are read, and each value must be a string element. Any other value
            // type fails require and throws. A repeated key keeps its last value.
            if (parser.name == "key") {
                parser.require(XmlPullParser.START_TAG, null, "key")
                val keyName = parser.nextText()
                parser.require(XmlPullParser.END_TAG, null, "key")
                parser.nextTag()
                parser.require(XmlPullParser.START_TAG, null, "string")
                val value = parser.nextText()
                parser.require(XmlPullParser.END_TAG, null, "string")
                result[keyName] = value
            }
        }

        return result
    }

    /**
     * Reads the license related information of all licenses in the context assets folder and
     * returns them bundled in a [List] of [License] objects. A license that can not be read
     * is returned as null; if the assets folder can not be listed the user will get an
     * empty list.
     *
     * @return the list of license files read
     */
    fun scanLicenses(context: Context): List<License?> {
        val subfolders: Array<String>?

        try {
            subfolders = context.assets.list("licenses")
        } catch (exception: Exception) {
            // IOException - Indicated if an I/O error has occurred
            // NullPointerException - If some sort of programming/configuration error has happened
            FS.log_e("LicenseKit", "scanLicenses(): Failed to read licenses from assets.", exception)
            // Fault path ends here
            return emptyList()
        }

        // context.assets.list(ASSET_LICENSE_DIR) could also return null
        if (subfolders == null) {
            // Both null and an empty listing give an empty list.
            return emptyList()
        }

        // The result has one entry per subfolder in listing order, so a failed folder leaves null
        // at its index rather than shrinking the list.
        return subfolders.map {
            try {
                // In the path, it is still the folder name, so "x" gives "licenses/x/Info.plist".
                // Inside the use block, it is the stream, which use closes after parsing.
                val licenseInformation = context.assets.open("licenses/$it/Info.plist").use {
                    // Gets Map<String, String> in plist format
                    parseInfoPlist(it)
                }

                // The text is read only if the plist parsed. An empty LICENSE.txt makes
                // Scanner.next throw NoSuchElementException, which the catch below turns into
                // null.
                val licenseText = context.assets.open("licenses/$it/LICENSE.txt").use {
                    readStreamAsString(it)
                }

                // Keys missing from the plist give a null name, version or status.
                License(
                    licenseText,
                    licenseInformation["CFBundleName"],
                    licenseInformation["CFBundleVersion"],
                    licenseInformation["LicenseStatus"]
                )

            } catch (exception: Exception) {
                // IOException - Indicated if an I/O error has occurred
                // XmlPullParserException - The plist file could not be parsed
                FS.log_e("LicenseKit", "scanLicenses(): Failed to read licenses from assets.", exception)
                null
            }
        }
    }
}
