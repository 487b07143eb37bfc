/*
 * A chat item that lists conflict children. processedAt, fromBot and isFromHistory feed the base
 * date, isBotItem and isHistoryItem.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date

class IChatConflictItem(
    val message: String, val conflicts: List<IChatConflictChildItem>,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

class IChatConflictChildItem(val question: String?, val faqId: String?, val journeyId: String?)
