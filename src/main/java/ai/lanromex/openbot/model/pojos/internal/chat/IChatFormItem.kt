/*
 * Defines two IChatItem kinds. One is a native form built from IFormItemsContainer rows plus
 * routing identifiers. The other is a custom form given by a URL, a Float width and a box flag.
 * Both pass their trailing constructor flags to the base class.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import ai.lanromex.openbot.model.pojos.internal.history.IFormItemsContainer
import java.util.Date

class IChatFormItem(
    val formItems: List<IFormItemsContainer>, val inputId: String?, val journeyId: String?, val languageCode: String?,
    val processTreeType: String?, val msgId: String?, val nodeId: Int?, val submitText: String?, val resBy: String?,
    val journeyName: String?, val channelName: String?, val insJourneyName: String?, val submitType: SubmitType,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled) {

    /**
     * API is the only submit type, so every IChatFormItem carries it.
     */
    enum class SubmitType { API }
}

class IChatCustomFormItem(
    val customFormUrl: String, val width: Float, val showBox: Boolean,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)
