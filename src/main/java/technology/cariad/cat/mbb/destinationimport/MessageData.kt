/*
 * The message data of a destination's contact: its e-mail address and web address.
 */
package technology.cariad.cat.mbb.destinationimport

import org.json.JSONObject
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class MessageData(
    val emailAddress: String?,
    val url: String?
) : JSONSerializable {

    /**
     * Reads the backend shape, where each value stands under its name in a "content" field.
     */
    constructor(jsonObject: JSONObject) : this(
        emailAddress = jsonObject.optJSONObject("emailAddress")?.optString("content")?.ifEmpty { null },
        url = jsonObject.optJSONObject("url")?.optString("content")?.ifEmpty { null }
    )

    override fun serialize(): JSONObject = JSONObject()
        .putOpt("emailAddress", emailAddress)
        .putOpt("url", url)

    companion object : JSONInstantiator<MessageData> {
        override fun fromJson(jsonObject: JSONObject): MessageData = MessageData(
            emailAddress = jsonObject.optString("emailAddress").ifEmpty { null },
            url = jsonObject.optString("url").ifEmpty { null }
        )
    }
}
