/*
 * Models a browsable category as a sealed class with two serializable variants, Country and Genre.
 * Each variant reads its name from the JSON key "text" and keeps the navigation URL as given. The
 * type label and category type are fixed per variant rather than read from the data, which links
 * each one to its matching CategoryType singleton.
 */
package technology.cariad.cat.audials.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a country or a genre.
 */
sealed class Category {

    /**
     * A country category.
     */
    @Serializable
    data class Country(

        /**
         * Name of the country.
         */
        @SerialName("text") override val name: String,

        override val navigationURL: String
    ) : Category() {
        /**
         * The type label (country, genre).
         */
        override val typeLabel: String get() = "Country"
        /**
         * Links every Country to the CategoryType.Country singleton, which supplies the
         * "countries" API path and the "Countries" display name.
         */
        override val categoryType: CategoryType get() = CategoryType.Country
    }

    /**
     * A genre category.
     */
    @Serializable
    data class Genre(

        /**
         * Name of the genre.
         */
        @SerialName("text") override val name: String,

        override val navigationURL: String
    ) : Category() {
        /**
         * The type label (country, genre).
         */
        override val typeLabel: String get() = "Genre"
        /**
         * Links every Genre to the CategoryType.Genre singleton, which supplies the "supergenres"
         * API path and the "Genres" display name.
         */
        override val categoryType: CategoryType get() = CategoryType.Genre
    }

    /**
     * Name of the category.
     */
    abstract val name: String

    /**
     * The navigation URL.
     */
    abstract val navigationURL: String

    /**
     * The type label (country, genre).
     */
    abstract val typeLabel: String

    /**
     * The category type.
     */
    abstract val categoryType: CategoryType
}
