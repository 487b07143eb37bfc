/*
 * Gson model of a tabular response. It holds the headings and enHeadings lists, dialogues as a
 * list of lists, and a Params object of four strings. Coordinates arrive as strings, not numbers.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class TabularInfoResponse {
    @SerializedName("dialogues") var dialogues: List<List<Dialogue>>? = null
    /**
     * headings and enHeadings are separate lists, and nothing here forces them to the same length.
     */
    @SerializedName("headings") var headings: List<String>? = null
    @SerializedName("en_headings") var enHeadings: List<String>? = null
    @SerializedName("response_params") var responseParams: Params? = null
    @SerializedName("input_id") var inputId: String? = null
    @SerializedName("is_map_enabled") var isMapEnabled: Boolean? = null
    @SerializedName("journey_id") var journeyId: String? = null
    @SerializedName("jr_name") var jrName: String? = null
    @SerializedName("language_code") var languageCode: String? = null
    @SerializedName("message_type") var messageType: String? = null
    @SerializedName("msg_id") var msgId: String? = null
    @SerializedName("response_id") var responseId: String? = null
    /**
     * Latitude and longitude are strings, so converting them to numbers, and handling null or
     * malformed text, is left to the reader.
     */
    @SerializedName("latitude") var latitude: String? = null
    @SerializedName("longitude") var longitude: String? = null

    class Params {
        @SerializedName("search") var search: String? = null
        @SerializedName("search_location") var searchLocation: String? = null
        @SerializedName("select") var select: String? = null
        @SerializedName("submit") var submit: String? = null
    }
}
