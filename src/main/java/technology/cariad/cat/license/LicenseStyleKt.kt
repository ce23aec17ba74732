/*
 * Builds HTML that lists each license, in list order, as a title div naming appName and the
 * license, followed by its text and a rule.
 */
package technology.cariad.cat.license

internal fun List<License>.buildLicenseHtml(appName: String): String {

    val result = StringBuilder()

    for (license in this) {
        result.append("<div class=\"license_title\">\n $appName uses <b>${license.name}</b> classes<br/>\n </div>\n")
        result.append("<div class=\"license_body\">\n ${license.licenseText}<br/>\n </div><hr>\n")
    }

    return result.toString()
}
