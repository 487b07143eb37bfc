/*
 * Models a video chat entry with media name, format, size and uri. Its timing, sender, enabled,
 * history, uuid and pending state are passed up to IChatItem.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date
import java.util.UUID

class IVideoItem(
    val mediaName: String?, val mediaFormat: String?, val mediaSize: Int?, val uri: String, val hideDetails: Boolean = false,
    processedAt: Date?, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean, uuid: String = UUID.randomUUID().toString(), pendingData: Any? = null)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, uuid = uuid, pendingData = pendingData, isEnabled = isEnabled){

    override fun makeACopy(): IChatItem {
        // The arguments follow the constructor's positional order, and the same uuid is passed, so
        // the copy keeps the original's identity.
        return IVideoItem(mediaName, mediaFormat, mediaSize, uri, hideDetails, date,
            isBotItem, isEnabled, isHistoryItem, uuid, pendingData)
    }

}
