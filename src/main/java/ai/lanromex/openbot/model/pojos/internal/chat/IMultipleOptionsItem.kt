/*
 * A chat item with a list of options. selectedOption is mutable and starts as whatever the caller
 * passes, while each IChatItemOption keeps a fixed isSelected flag and untyped data.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import ai.lanromex.openbot.model.pojos.internal.botsettings.IOptionsStyle
import java.util.Date

class IMultipleOptionsItem(
    val options: List<IChatItemOption>, val optionsStyle: IOptionsStyle, var selectedOption: IChatItemOption?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

class IChatItemOption(val text: String, val isSelected: Boolean, val data: Any?)
