/*
 * Gson fills three JSON keys here; response is typed Any, so readers must check its runtime type.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.chat

import com.google.gson.annotations.SerializedName

class ChatResponse {
    @SerializedName("response_type") var responseType: String? = null
    @SerializedName("response") var response: Any? = null
    @SerializedName("query_type") var queryType: String? = null
}
