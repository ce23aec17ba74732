/*
 * Wraps persisted settings as bindable values, one nested class per value type, each tied to a
 * storage key through PersistenceHelper and the application context from
 * ApplicationContextProvider. Each reads its stored value once when it is built, falling back to a
 * default when nothing is stored. Assigning a different value writes it back under the same key
 * and then calls recompute(). Assigning an equal value does nothing. The Gem variants keep that
 * storage path but pin what is read to a fixed value when BentleyApplication reports a store build.
 */
package uk.co.obtenix.mybentley.common.preferences

import de.ixmevex.bindables.DefaultBindable
import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.MutableBindable
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJSONObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper

class Preference {
    class String(val key: kotlin.String, val defaultValue: kotlin.String) : DefaultDependentBindable(),
        MutableBindable<kotlin.String> {
        private fun loadValue() =
            PersistenceHelper.getString(ApplicationContextProvider.applicationContext, key) ?: defaultValue
        /**
         * Loaded only once, at construction, so a later write to the same key through
         * PersistenceHelper elsewhere is not seen by this instance.
         */
        override var value = loadValue()
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    PersistenceHelper.saveString(ApplicationContextProvider.applicationContext, key, newValue)
                    recompute()
                }
            }

    }

    class OptionalString(val key: kotlin.String, val defaultValue: kotlin.String?) : DefaultDependentBindable(),
        MutableBindable<kotlin.String?> {
        fun loadValue() =
            PersistenceHelper.getString(ApplicationContextProvider.applicationContext, key) ?: defaultValue
        /**
         * Starts as null only when nothing is stored and defaultValue is null.
         */
        override var value: kotlin.String? = loadValue()
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    // Null removes the key instead of saving it. After a reload, loadValue then
                    // yields defaultValue, so with a non-null default, clearing to null does not
                    // survive a new instance.
                    if (newValue != null) {
                        PersistenceHelper.saveString(ApplicationContextProvider.applicationContext, key, newValue)
                    } else {
                        PersistenceHelper.remove(ApplicationContextProvider.applicationContext, key)
                    }
                    recompute()
                }
            }
    }

    open class Boolean(val key: kotlin.String, val defaultValue: kotlin.Boolean) : DefaultDependentBindable(),
        MutableBindable<kotlin.Boolean> {
        fun loadValue() =
            PersistenceHelper.getBoolean(ApplicationContextProvider.applicationContext, key) ?: defaultValue
        override var value = loadValue()
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    PersistenceHelper.saveBoolean(ApplicationContextProvider.applicationContext, key, field)
                    recompute()
                }
            }

        /**
         * Open so that subclasses can intercept every write made through it, including the one
         * from toggle.
         */
        open fun store(newValue: kotlin.Boolean) {
            value = newValue
        }

        /**
         * Reads value through the possibly overridden getter. In a Gem store build with
         * storeBuildValue true, it stores false, while value keeps reading true.
         */
        fun toggle() = store(!value)
    }

    /**
     * Gem preferences have the same capabilities as a regular preferences,
     * but their value becomes constant in production builds.
     *
     * Note that - as usual - the actual value is still stored and read dynamically.
     *
     * @param storeBuildValue the value that this preference returns for production builds
     * @param key the key under which the preference value is stored
     * @param defaultValue the preference value that is used if no value has been stored
     */
    class Gem {
        class Boolean constructor(
            key: kotlin.String,
            defaultValue: kotlin.Boolean = false,
            val storeBuildValue: kotlin.Boolean = defaultValue
        ) : Preference.Boolean(key, defaultValue) {
            /**
             * Only the getter is pinned. Writes still reach the inherited setter, so storage keeps
             * changing even while reads stay constant.
             */
            override var value: kotlin.Boolean
                get() = if (BentleyApplication.isStoreBuild()) storeBuildValue else super.value
                set(newValue) {
                    // The inherited setter compares against its own stored field, not the pinned
                    // value, so whether it saves depends on what is persisted.
                    super.value = newValue
                }

            override fun store(newValue: kotlin.Boolean) {
                super.store(newValue)
            }
        }

        class Enum<T : kotlin.Enum<*>> constructor(
            key: kotlin.String,
            defaultValue: T,
            enumType: Class<T>,
            val storeBuildValue: T = defaultValue
        ) : Preference.Enum<T>(key, defaultValue, enumType) {
            override var value: T
                get() = if (BentleyApplication.isStoreBuild()) storeBuildValue else super.value
                set(newValue) {
                    super.value = newValue
                }
        }
    }

    /**
     * Stores the constant's name rather than its ordinal, so reordering constants does not change
     * what is restored.
     */
    open class Enum <T : kotlin.Enum<*>>(val key: kotlin.String, val defaultValue: T, enumType: Class<T>) :
        DefaultDependentBindable(), MutableBindable<T> {
        /**
         * Must be declared above current. Initializers run top to bottom, so loadValue, called by
         * current's initializer, needs enumConstants already set, or every lookup would fall back
         * to defaultValue. It is null when enumType is not an enum class, and then findConstant
         * always returns null.
         */
        private val enumConstants = enumType.enumConstants
        /**
         * A stored name with no matching constant, for example a renamed one, yields defaultValue
         * instead of failing.
         */
        fun loadValue() =
            PersistenceHelper.getString(ApplicationContextProvider.applicationContext, key)?.let {
                findConstant(it)
            } ?: defaultValue

        fun findConstant(input: kotlin.String) = enumConstants?.firstOrNull { it.name == input }

        /**
         * Kept in a separate field so that value's accessors can be overridden by Gem.Enum while
         * this field still holds the stored value.
         */
        private var current: T = loadValue()

        override var value: T
            set(newValue) {
                if (newValue != current) {
                    current = newValue
                    PersistenceHelper.saveString(ApplicationContextProvider.applicationContext, key, newValue.name)
                    recompute()
                }
            }
            get() = current
    }

    class JsonOptional<T : JSONSerializable>(
        private val key: kotlin.String,
        instantiator: JSONInstantiator<T>?
    ) : DefaultBindable() {
        /**
         * Change detection relies on the equals of the JSONSerializable. A non-null value is
         * persisted as a JSON object built with key through putSerializable. Null removes the stored object.
         */
        var current: JSONSerializable? = null
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    if (newValue != null) {
                        PersistenceHelper.persistJSONObject(ApplicationContextProvider.applicationContext, key) {
                            JSONObject().putSerializable(newValue, key)
                        }
                    } else {
                        PersistenceHelper.removeJSONObject(ApplicationContextProvider.applicationContext, key)
                    }
                    recompute()
                }
            }

        /**
         * With no instantiator, nothing is restored, and current is assigned null, which equals
         * its initial value, so the setter neither writes nor calls recompute().
         */
        init {
            var value: JSONSerializable? = null
            instantiator?.let { jsonInstantiator ->
                value = PersistenceHelper.restoreJSONObject(ApplicationContextProvider.applicationContext, key)?.let {
                    it.decodeJSONObject(key)?.let(jsonInstantiator::fromJson)
                }
            }
            // Assigned through the setter. A restored non-null value differs from the initial
            // null, so it is persisted again and recompute() runs once during construction.
            current = value
        }

    }

    class Integer(val key: kotlin.String, val defaultValue: kotlin.Int) :
        DefaultDependentBindable(), MutableBindable<kotlin.Int> {
        fun loadValue() =
            PersistenceHelper.getInt(ApplicationContextProvider.applicationContext, key) ?: defaultValue
        /**
         * Falls back to defaultValue only when getInt returns null for the key.
         */
        override var value: kotlin.Int = loadValue()
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    PersistenceHelper.saveInt(ApplicationContextProvider.applicationContext, key, field)
                    recompute()
                }
            }

        /**
         * Equivalent to assigning value. Like the setter, it skips both the write and the
         * recompute() call when the number is unchanged.
         */
        fun store(newValue: kotlin.Int) {
            value = newValue
        }
    }

    class Long(val key: kotlin.String, val defaultValue: kotlin.Long) : DefaultDependentBindable(),
        MutableBindable<kotlin.Long> {
        fun loadValue() =
            PersistenceHelper.getLong(ApplicationContextProvider.applicationContext, key) ?: defaultValue
        /**
         * The type is inferred as kotlin.Long from loadValue, which returns getLong's result or
         * defaultValue.
         */
        override var value = loadValue()
            set(newValue) {
                if (newValue != field) {
                    field = newValue
                    PersistenceHelper.saveLong(ApplicationContextProvider.applicationContext, key, field)
                    recompute()
                }
            }

        fun store(newValue: kotlin.Long) {
            value = newValue
        }
    }
}
