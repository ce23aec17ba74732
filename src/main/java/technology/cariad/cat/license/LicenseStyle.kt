/*
 * Describes how the license page looks and builds it. createHtml writes one UTF-8 HTML page with
 * the style sheet of customCss, a header with the app's name and version (a large title when
 * graphicHeader is set, a plain line otherwise), the caller's description, and then every license
 * that could be read, in list order; null entries are licenses that failed to load and are left out.
 */
package technology.cariad.cat.license

data class LicenseStyle(
    val name: String,
    val version: String,
    val graphicHeader: Boolean,
    val customCss: LicenseCSS,
    val description: String,
) {
    fun createHtml(licenses: List<License?>): String {
        val header = if (graphicHeader) {
            "<h1>$name</h1>\n<h3>$version</h3>\n"
        } else {
            "<p>$name $version</p>\n"
        }
        return StringBuilder()
            .append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n")
            .append("<style>\n${customCss.toCss()}</style>\n</head>\n<body>\n")
            .append("<div class=\"license_title\">\n$header$description\n</div><hr>\n")
            .append(licenses.filterNotNull().buildLicenseHtml(name))
            .append("</body>\n</html>\n")
            .toString()
    }
}
