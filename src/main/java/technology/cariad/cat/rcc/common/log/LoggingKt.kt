/*
 * Builds log tags of the form "module: ClassName" from an object's runtime class. For example,
 * technology.cariad.cat.push.PushNotificationManager gives "push: PushNotificationManager".
 * Without that prefix, substringAfter keeps the full name, so its first segment is used.
 */
@file:JvmName("LoggingKt")

package technology.cariad.cat.rcc.common.log

// Helper methods

fun formatModuleTag(
    moduleName: String,
    fileName: String,
) = "$moduleName: $fileName"

/**
 * Returns the first package segment of the receiver's class that follows "technology.cariad.cat.".
 */
fun Any.createModuleNameForLogger(): String =
    javaClass.name
        .substringAfter("technology.cariad.cat.")
        .substringBefore('.')

/**
 * Create a TAG for logging with the format ${module-name}: ${class-name} For example
 * "capabilities: Section".
 */
val Any.TAG: String
    get() {
        val moduleName = createModuleNameForLogger()
        val fileName = javaClass.simpleName
        return formatModuleTag(moduleName, fileName)
    }
