/*
 * Produces a cached HTML page listing the app's licenses, named after the app's version code so a
 * page is built once per installed version. generateHtml returns the file for the current version
 * if it is present. Otherwise it clears older license files, scans the assets through
 * LicenseScanner and writes the page with writeHtmlFile. The work runs on Dispatchers.IO, and a
 * failure to create the file yields null rather than an exception.
 */
package technology.cariad.cat.license

import android.content.Context
import android.content.pm.PackageManager
import com.fullstory.FS
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages the lifecycle for the license file.
 */
object LicenseManager {

    /**
     * Manages the location, re-usability, scanning and generation of the license file.
     *
     * If a file at a location already exists then you will receive that path and the
     * stored data is NOT validated.
     *
     * @return the license html file, or null if it could not be created
     */
    suspend fun generateHtml(
        context: Context,
        licenseStyle: LicenseStyle
    ): File? = withContext(Dispatchers.IO) {
        // If the package can't be found, the version falls back to 0, so the page is cached as
        // licenses-0.html.
        val packageVersion = try {
            context
                .packageManager
                .getPackageInfo(context.packageName, 0)
                .longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            FS.log_e("LicenseKit", "generateHtml(): Failed to get the versionCode. -> Fallback to 0.")
            0L
        }

        // For version code 42 this is cacheDir/licenses/licenses-42.html. A new version code gives
        // a new name, which is why an existing file is taken as current.
        val licenseFile = File(context.cacheDir, "licenses/licenses-$packageVersion.html")

        // An existing file is returned without checking its content.
        return@withContext if (licenseFile.exists()) {
            FS.log_d("LicenseKit", "generateHtml(): Reuse existing license file ${licenseFile.absolutePath}")
            licenseFile
        } else {
            FS.log_d("LicenseKit", "generateHtml(): Correct licenses file version not found. -> Generate the new one at ${licenseFile.absolutePath}")
            // If there is already somewhere a different license file version -> delete it.
            // Old license file ALWAYS outdated. New ALWAYS different
            deleteOldLicenses(context)
            // deleteOldLicenses also makes sure the licenses directory exists, which createNewFile
            // needs. The deletion runs before the new file is created, so the current name is not
            // among the files deleted.
            try {
                val licenses = LicenseScanner.scanLicenses(context)
                writeHtmlFile(licenseStyle, licenses, licenseFile)
                licenseFile
            } catch (exception: IOException) {
                // System does not allow to create a file
                FS.log_e("LicenseKit", "generateHtml(): Failed to create html file", exception)
                // An IOException from creating or writing the file ends here. Scanning errors are
                // already handled inside scanLicenses.
                null
            }
        }
    }

    /**
     * Deletes all the old license files.
     *
     * This code assumes that a license file is a file with the content corresponding to
     * a license file version AND if there are multiple then all others are old.
     */
    private fun deleteOldLicenses(context: Context) {
        // A SecurityException is only logged, so generation still goes on.
        try {
            val directory = File(context.cacheDir, "licenses")
            // The directory location COULD already exist for a different package version.
            if (!directory.exists()) {
                directory.mkdir()
            }

            // Only names starting with "licenses-" are picked, so other files in the directory
            // stay.
            val filteredFileNames = directory.listFiles { _, fileName ->
                fileName.isLicenseFile()
            }!!
            for (fileName in filteredFileNames) {
                // A file that can't be deleted is logged and skipped.
                if (!fileName.delete()) {
                    FS.log_e("LicenseKit", "deleteOldLicenses(): Failed to delete old license for unknown reason")
                }
            }
        } catch (exception: SecurityException) {
            FS.log_e("LicenseKit", "deleteOldLicenses(): Failed to delete old license - insufficient permissions ", exception)
        }
    }

    /**
     * Checks the String is a look alike of a license file
     */
    private fun String.isLicenseFile(): Boolean = startsWith("licenses-")

    /**
     * Generates the style adjustable html file based on the provided licenses.
     *
     * Warning: Do not call it from the main thread.
     *
     * @throws IOException when the output file can not be created
     */
    @Throws(IOException::class)
    fun writeHtmlFile(
        licenseStyle: LicenseStyle,
        licenseList: List<License?>,
        fileName: File
    ) {
        // createNewFile returns false when the file already exists, so an existing page is never
        // overwritten, and the caller gets an IOException instead.
        if (!fileName.createNewFile()) {
            FS.log_e("LicenseKit", "writeHtmlFile(): Failed to create licenses html file. -> Already existing")
            throw IOException("Failed to create the license file, already existing")
        }

        // writeText encodes in UTF-8 and replaces the content with the HTML that licenseStyle
        // builds from the list as given, null entries included.
        fileName.writeText(licenseStyle.createHtml(licenseList))
    }
}
