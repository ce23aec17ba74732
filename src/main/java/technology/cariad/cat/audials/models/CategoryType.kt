/*
 * Defines the two category kinds as singleton objects under a sealed class, so a when over
 * CategoryType can be exhaustive. Each object supplies a plural display name, the path segment
 * used for API requests and an internal data class name. Its toString returns the singular name.
 */
package technology.cariad.cat.audials.models

/**
 * Category types.
 */
sealed class CategoryType {

    /**
     * Genre category type.
     */
    object Genre : CategoryType() {

        /**
         * Gets the data class name.
         */
        internal val dataClassName: String get() = "jData.broadcast.Genre"

        /**
         * Returns the singular "Genre", which matches Category.Genre.typeLabel and differs from
         * the plural displayName "Genres".
         */
        override fun toString(): String = "Genre"

        /**
         * Display name for the category type.
         */
        override val displayName: String get() = "Genres"

        /**
         * Path used to access the API.
         */
        override val apiPath: String get() = "supergenres"
    }

    /**
     * Country category type.
     */
    object Country : CategoryType() {
        /**
         * Gets the data class name.
         */
        internal val dataClassName: String get() = "jData.broadcast.Country"

        /**
         * Returns the singular "Country", which matches Category.Country.typeLabel and differs
         * from the plural displayName "Countries".
         */
        override fun toString(): String = "Country"

        /**
         * Display name for the category type.
         */
        override val displayName: String get() = "Countries"

        /**
         * Path used to access the API.
         */
        override val apiPath: String get() = "countries"
    }

    /**
     * Display name for the category type.
     */
    abstract val displayName: String

    /**
     * Path used to access the API.
     */
    abstract val apiPath: String
}
