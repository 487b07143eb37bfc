/*
 * A chat item pairing a message with an ILiveChatStatus value; its constructor flags reach the
 * IChatItem base as date, isBotItem and isHistoryItem.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus
import java.util.Date

class ILiveChatStatusItem(
    val msg: String, val liveStatus: ILiveChatStatus,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)
