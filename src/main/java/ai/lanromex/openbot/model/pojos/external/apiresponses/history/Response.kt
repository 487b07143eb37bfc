/*
 * Gson model of a response that holds dialogues as a list of lists, plus Fields, which wraps a
 * displayAs string and a list of Field entries. Every identifier is a string except nodeId, which
 * is an Int.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class Response {
    /**
     * The outer list groups inner lists of Dialogue; either level may be null or empty.
     */
    @SerializedName("dialogues") var dialogues: List<List<Dialogue>>? = null
    @SerializedName("fields") var fields: Fields? = null
    @SerializedName("input_id") var inputId: String? = null
    @SerializedName("journey_id") var journeyId: String? = null
    @SerializedName("journey_name") var journeyName: String? = null
    @SerializedName("language_code") var languageCode: String? = null
    @SerializedName("msg_id") var msgId: String? = null
    /**
     * A nullable Int, so Gson rejects a JSON number with a fractional part.
     */
    @SerializedName("node_id") var nodeId: Int? = null

    class Fields {
        @SerializedName("display_as") var displayAs: String? = null
        @SerializedName("fields") var fields: List<Field>? = null
    }

    class Field {
        @SerializedName("id") var id: String? = null
        @SerializedName("text") var text: String? = null
        @SerializedName("translated_text") var translatedText: String? = null
        @SerializedName("type") var type: String? = null
        @SerializedName("intent") var intent: String? = null
        @SerializedName("entity") var entity: String? = null
        @SerializedName("desc") var desc: String? = null
        /**
         * A nullable Boolean: an absent key gives null, which differs from false.
         */
        @SerializedName("language_selection") var languageSelection: Boolean? = null
        @SerializedName("language_code") var languageCode: String? = null
    }
}
