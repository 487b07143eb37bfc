/*
 * A chat item holding several messages typed Any, so callers must check each element's runtime
 * type. livechatForm defaults to null and messageStyle to NORMAL.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import java.util.Date

class IMessagesItem(
    val messages: List<Any>, fromBot: Boolean = false, val fromLiveAgent: Boolean = false, val isBotVoiceMsg: Boolean = false,
    val isMessageBreak: Boolean = false, val messageStyle: IMessagesStyle = IMessagesStyle.NORMAL, val livechatForm: ILiveChatForm? = null,
    processedAt: Date? = null, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled) {

    /**
     * FORM is the only alternative to the default NORMAL style.
     */
    enum class IMessagesStyle { NORMAL, FORM }
}
