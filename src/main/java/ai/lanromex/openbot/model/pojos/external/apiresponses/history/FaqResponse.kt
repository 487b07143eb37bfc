/*
 * Gson model in which responseMsg is untyped, so its runtime type follows the JSON value.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class FaqResponse {
    @SerializedName("respond_with") var respondWith: String? = null
    @SerializedName("response_msg") var responseMsg: Any? = null
}
