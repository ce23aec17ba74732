/*
 * Models one user review of a place and moves it between two JSON shapes. The JSONObject
 * constructor reads the Places API payload, with snake_case keys and time as epoch seconds.
 * serialize and the Deserializer companion write and read the program's own camelCase layout,
 * handling time through putInstant and getInstant. The two shapes are not interchangeable: output
 * of serialize must go back through fromJson, not through the JSONObject constructor. equals and
 * hashCode cover all seven fields, so two reviews are equal only when every field matches,
 * timestamp included.
 */
package technology.cariad.cat.google.places

import java.time.Instant
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getInstant
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getLongPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putInstant
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * A Product Review from Google's Places API.
 */
class Review : JSONSerializable {

    /**
     * The name of the author of this Product Review.
     */
    val authorName: String

    /**
     * The URI of the author of this Product Review.
     */
    val authorUrl: String?

    /**
     * The URI of the profile photo of this Product Review's author.
     */
    val authorProfilePhotoUrl: String?

    /**
     * The language this Product Review is written in.
     */
    val language: String?

    /**
     * The rating for the Product Review.
     */
    val rating: Int

    /**
     * The textual content of the Product Review.
     */
    val text: String

    /**
     * A timestamp, implemented using an [Instant], of when the Product Review was made.
     */
    val time: Instant

    // region Lifecycle

    constructor(authorName: String, authorUrl: String?, authorProfilePhotoUrl: String?, language: String?, rating: Int, text: String, time: Instant) {
        // Stores the values as given, with no checks. fromJson also ends here, so an unusual
        // rating or an empty text passes through unchanged.
        this.authorName = authorName
        this.authorUrl = authorUrl
        this.authorProfilePhotoUrl = authorProfilePhotoUrl
        this.language = language
        this.rating = rating
        this.text = text
        this.time = time
    }

    constructor(jsonObject: JSONObject) {
        // Keys here follow the API payload, for example author_name and profile_photo_url, and
        // differ from the keys serialize writes. Only the three nullable fields are read with
        // opt*Path; the others use get*Path.
        this.authorName = jsonObject.getStringPath("author_name")
        this.authorUrl = jsonObject.optStringPath("author_url")
        this.authorProfilePhotoUrl = jsonObject.optStringPath("profile_photo_url")
        this.language = jsonObject.optStringPath("language")
        this.rating = jsonObject.getIntPath("rating")
        this.text = jsonObject.getStringPath("text")
        // The API time is read as a long and taken as seconds, so a value of 90 becomes 90 seconds
        // after the Unix epoch, not 90 milliseconds.
        this.time = Instant.ofEpochSecond(jsonObject.getLongPath("time"))
    }

    // endregion

    // region Overrides

    override fun equals(other: Any?): Boolean {
        // Fields are checked in declaration order, and the first mismatch returns false. Kotlin's
        // != is null-safe, so two null language values count as equal.
        return when {
            this === other -> true
            other !is Review -> false
            this.authorName != other.authorName -> false
            this.authorUrl != other.authorUrl -> false
            this.authorProfilePhotoUrl != other.authorProfilePhotoUrl -> false
            this.language != other.language -> false
            this.rating != other.rating -> false
            this.text != other.text -> false
            this.time != other.time -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        // Mixes the same seven fields as equals, using the usual 31 multiplier, so equal reviews
        // hash alike. A null optional field adds 0, which makes that step just 31 * result. Any
        // field added to equals must be added here too.
        var result = authorName.hashCode()
        result = 31 * result + (authorUrl?.hashCode() ?: 0)
        result = 31 * result + (authorProfilePhotoUrl?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + rating.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun serialize(): JSONObject {
        // Builds the camelCase layout that fromJson reads back. Each put helper takes the value
        // before the key and returns the JSONObject, which lets the calls chain.
        return JSONObject()
            .putString(this.authorName, "authorName")
            .putString(this.authorUrl, "authorUrl")
            .putString(this.authorProfilePhotoUrl, "authorProfilePhotoUrl")
            .putString(this.language, "language")
            .putInteger(rating, "rating")
            .putString(this.text, "text")
            .putInstant(this.time, "time")
    }

    override fun toString(): String {
        return "Review(" +
                "authorName=$authorName, "+
                "authorUrl=$authorUrl, "+
                "authorProfilePhotoUrl=$authorProfilePhotoUrl, "+
                "language=$language, "+
                "rating=$rating, "+
                "text=$text, "+
                "time=$time"+
                ")"
    }

    // endregion

    // region Deserialization

    companion object Deserializer: JSONInstantiator<Review> {

        override fun fromJson(jsonObject: JSONObject): Review {
            // Reads the camelCase keys written by serialize, not the API keys, and takes time
            // through getInstant to mirror putInstant. All values then go through the primary
            // constructor.
            val authorName = jsonObject.getStringPath("authorName")
            val authorUrl = jsonObject.optStringPath("authorUrl")
            val authorProfilePhotoUrl = jsonObject.optStringPath("authorProfilePhotoUrl")
            val language = jsonObject.optStringPath("language")
            val rating = jsonObject.getIntPath("rating")
            val text = jsonObject.getStringPath("text")
            val time = jsonObject.getInstant("time")

            return Review(authorName, authorUrl, authorProfilePhotoUrl, language, rating, text, time)
        }
    }

    // endregion
}
