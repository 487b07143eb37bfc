/*
 * Gson model; response is untyped, so its runtime type follows the JSON, while the other three
 * members are strings.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.livechat

import com.google.gson.annotations.SerializedName

class UserFeedbackMessage {
    @SerializedName("additional_question") var additionalQuestion: String? = null
    @SerializedName("response_type") var responseType: String? = null
    @SerializedName("response") var response: Any? = null
    @SerializedName("csat_response") var csatResponse: String? = null
}
