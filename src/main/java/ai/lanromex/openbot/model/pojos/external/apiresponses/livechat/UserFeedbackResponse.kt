/*
 * Gson model whose message list holds UserFeedbackMessage objects; endCsat and isPositive are
 * nullable Booleans, so null differs from false.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.livechat

import com.google.gson.annotations.SerializedName

class UserFeedbackResponse {
    @SerializedName("end_csat") var endCsat: Boolean? = null
    @SerializedName("type") var type: String? = null
    @SerializedName("is_positive") var isPositive: Boolean? = null
    @SerializedName("message") var message: List<UserFeedbackMessage>? = null
}
