/*
 * Feedback state. The request holds ratings keyed by Int, plus mutable loading, additionalQuestion
 * and selectedIndex. The additional question gives Gson key names to all five of its members.
 */
package ai.lanromex.openbot.model.pojos.internal.livechat

import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.UserFeedbackMessage
import com.google.gson.annotations.SerializedName

class ILiveChatFeedbackRequest(
    val subMessage: String?, val ratings: HashMap<Int, ILiveChatRatingItem>, val chatData: ILiveChatData,
    var loading: Boolean = false, var additionalQuestion: ILiveChatFeedbackAdditionalQuestion? = null, var selectedIndex: Int? = null)

class ILiveChatFeedbackAdditionalQuestion(
    @SerializedName("question") val question: String?,
    @SerializedName("sentiment_type") val sentimentType: Boolean?,
    @SerializedName("selected_feedback_ids") var selectedFeedbackIds: List<String>?,
    @SerializedName("additional_questions") val additionalQuestions: List<UserFeedbackMessage>?,
    @SerializedName("initial_type") val initialType: String?)

/**
 * isPositive is required, while the rating text may be null.
 */
class ILiveChatRatingItem(val isPositive: Boolean, val rating: String?)
