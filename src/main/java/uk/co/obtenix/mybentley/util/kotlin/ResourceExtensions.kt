/*
 * Texts and small values the app reads from its resources through the application context, so
 * that view models and services can resolve a string id without holding a Context. The callers
 * use several names for the same lookup; each resolves the id with its format arguments through
 * getStringWithArgs.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.content.Context
import android.util.TypedValue
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import uk.co.obtenix.mybentley.ApplicationContextProvider

/**
 * Read again on each access rather than stored here, so every lookup uses whatever context
 * ApplicationContextProvider holds at call time.
 */
private val appContext: Context
    get() = ApplicationContextProvider.applicationContext

/**
 * Every lookup in this file ends here. With no arguments the stored text is returned as it is,
 * without formatting, so a lone "%" in it needs no escaping. With arguments, the text is
 * formatted.
 */
fun getStringWithContext(@StringRes id: Int, context: Context, vararg args: Any?): String =
    if (args.isEmpty()) context.getString(id) else context.getString(id, *args)

/**
 * The context-free names below forward here or straight to getStringWithContext with appContext,
 * so for the same id and arguments they all return the same text.
 */
fun getStringWithArgs(@StringRes id: Int, vararg args: Any?): String = getStringWithContext(id, appContext, *args)

/**
 * The JvmName is needed because an Int-receiver extension compiles to a static method taking (int,
 * Object[]). That is the same JVM signature as the top-level getStringWithArgs above, and the two
 * would clash without it.
 */
@JvmName("getStringWithArgsOfId")
fun Int.getStringWithArgs(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

/**
 * Renamed for the same signature clash, here with the top-level composeString.
 */
@JvmName("composeStringOfId")
fun Int.composeString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

fun composeString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

/**
 * Renamed for the same signature clash, with the top-level formatString.
 */
@JvmName("formatStringOfId")
fun Int.formatString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

fun formatString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

/**
 * Renamed for the same signature clash, with the top-level getAppString further down.
 */
@JvmName("getAppStringOfId")
fun Int.getAppString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

/**
 * Renamed for the same signature clash, with the top-level localizedString.
 */
@JvmName("localizedStringOfId")
fun Int.localizedString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

fun localizedString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun Int.toResourceString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

fun Int.toLocalizedString(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

fun localizedText(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun resolveString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun stringResource(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getFormattedAppString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getStringResource(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getLocalizedString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

/**
 * Because quantity follows the vararg, callers must pass it by name. It picks the plural form,
 * while args fill the placeholders.
 */
fun getQuantityString(@PluralsRes id: Int, context: Context, vararg args: Any?, quantity: Int): String =
    context.resources.getQuantityString(id, quantity, *args)

/**
 * With no format arguments the quantity itself fills the text's one placeholder.
 */
fun resolvePluralString(@PluralsRes id: Int, quantity: Int, vararg args: Any?): String =
    if (args.isEmpty()) getQuantityString(id, appContext, quantity, quantity = quantity)
    else getQuantityString(id, appContext, *args, quantity = quantity)

/**
 * Converts a value in the given TypedValue unit (dp unless told otherwise) to pixels.
 */
fun Context.convertDimension(dp: Float, unit: Int = TypedValue.COMPLEX_UNIT_DIP): Float =
    TypedValue.applyDimension(unit, dp, resources.displayMetrics)

fun getString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getAppString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun stringWithArgs(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

/**
 * Renamed for the same signature clash, with the top-level stringWithArgs.
 */
@JvmName("stringWithArgsOfId")
fun Int.stringWithArgs(vararg args: Any?): String = getStringWithContext(this, appContext, *args)

/**
 * Passes no arguments, so the text comes back unformatted through the empty-arguments branch.
 */
fun stringWithoutArgs(@StringRes id: Int): String = getStringWithArgs(id)

fun resourceString(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getStringFromResource(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

fun getStringById(@StringRes id: Int, vararg args: Any?): String = getStringWithArgs(id, *args)

/**
 * No format arguments are passed, so the quantity fills the placeholder too. For example, 3
 * against a plural text "%d minutes" gives "3 minutes".
 */
fun @receiver:PluralsRes Int.composeQuantityString(quantity: Int): String = resolvePluralString(this, quantity)

