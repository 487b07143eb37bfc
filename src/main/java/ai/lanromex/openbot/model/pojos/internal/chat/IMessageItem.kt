/*
 * A text chat item. fromBot is its second positional parameter, unlike in sibling items, so named
 * arguments keep the flags from being mixed up.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date

class IMessageItem(
    val response: String?, fromBot: Boolean = false, val fromLiveAgent: Boolean = false, val isBotVoiceMsg: Boolean = false,
    val isSTTAvailable: Boolean = false, processedAt: Date? = null, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)
