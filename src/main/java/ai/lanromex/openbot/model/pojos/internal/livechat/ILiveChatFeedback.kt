package ai.lanromex.openbot.model.pojos.internal.livechat

import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.ResponseXX

class ILiveChatFeedbackRequest(
    val subMessage: String?, val ratings: HashMap<Int, ILiveChatRatingItem>, val chatData: ILiveChatData,
    var loading: Boolean = false, var additionalQuestion: ILiveChatFeedbackAdditionalQuestion? = null, var selectedIndex: Int? = null)

class ILiveChatFeedbackAdditionalQuestion(
    val question: String?, val sentimentType: Boolean?, var selectedFeedbackIds: List<String>?,
    val additionalQuestions: List<ResponseXX>?, val initialType: String?)

class ILiveChatRatingItem(val isPositive: Boolean, val rating: String?)
