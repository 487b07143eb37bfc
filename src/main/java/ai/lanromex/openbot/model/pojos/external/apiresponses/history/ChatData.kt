/*
 * Gson model with two untyped members, response and userInput. Their runtime type follows the JSON
 * value: a map, list, string, number or boolean.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class ChatData {
    @SerializedName("res_time") var resTime: String? = null
    @SerializedName("res_by") var resBy: String? = null
    @SerializedName("response_type") var responseType: String? = null
    @SerializedName("response") var response: Any? = null
    @SerializedName("user_input") var userInput: Any? = null
}
