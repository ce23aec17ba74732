/*
 * Writes a header describing the app and the device as soon as the inherited FileLogSink has been
 * constructed. When the parent exposes a writer, the block reads the version name and version code
 * from PackageManager. On Android 13 and later it uses the overload that takes a flags object. It
 * then prints a title with a timestamp, separators, the app version, the OS build details, the
 * device identity and the locale, and flushes. If the writer is null, nothing is written.
 */
package uk.co.obtenix.mybentley.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.time.format.DateTimeFormatter
import java.util.Locale
import technology.cariad.cat.logger.sink.FileLogSink
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

/**
 * [FileLogSink] extension which allows for application specific information to be appended at the
 * start of a new file to be used for log storage.
 *
 * @constructor Constructor.
 *
 * @param context [Context] instance.
 * @param directoryPath [String] instance.
 * @param filePrefix [String] instance.
 */
class AppFileLogSink(
    context: Context,
    directoryPath: String,
    filePrefix: String
) : FileLogSink(directoryPath, filePrefix) {

    init {
        writer?.let { printWriter ->
            var appVersion = ""
            // When the package lookup fails, -1 and the empty name stay as they are and are
            // printed in the header.
            var appVersionCode: Long = -1
            try {
                // The PackageInfoFlags overload exists from TIRAMISU on, and older releases use
                // the int-flags overload. Flags of 0 request no extra package data.
                val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
                else
                    context.packageManager.getPackageInfo(context.packageName, 0)
                // versionName can be null, in which case the empty default is kept.
                appVersion = info.versionName ?: appVersion
                appVersionCode = info.longVersionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // Ignore. Will leave empty.
            }

            printWriter.apply {
                // The package name and timestamp are joined with no separator. The pattern gives
                // month-day, then hours, minutes, seconds and milliseconds all joined by colons,
                // with no year. Locale.US keeps the output independent of the device language.
                println(
                    "Log ${context.packageName}${
                        nowOffsetDateTime.format(
                            DateTimeFormatter.ofPattern("MM-dd HH:mm:ss:SSS", Locale.US)
                        )
                    }"
                )
                println("------------------------------------------------------------------------------")
                println("App:         $appVersion $appVersionCode")
                println("Android:     " +
                        "${Build.VERSION.RELEASE} / ${Build.VERSION.SDK_INT} (${Build.VERSION.INCREMENTAL}, ${Build.VERSION.CODENAME})")
                println("Brand:       ${Build.BRAND}")
                println("Model:       ${Build.MODEL}")
                println("Product:     ${Build.PRODUCT}")
                println("Device:      ${Build.DEVICE}")
                println("Fingerprint: ${Build.FINGERPRINT}")
                println("Tags:        ${Build.TAGS}")
                println("Hardware:    ${Build.HARDWARE}")
                println("Locale:      ${Locale.getDefault()}")
                println("------------------------------------------------------------------------------")
                // Flushing at once writes the header out even if nothing else is ever logged
                // through this sink.
                flush()
            }
        }
    }
}
