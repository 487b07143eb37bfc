package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date
import java.util.UUID

class IVideoItem(
    val title: String?, val description: String?, val fileSize: Int?, val url: String, val hideDetails: Boolean = false,
    date: Date?, isBotItem: Boolean, isHistoryItem: Boolean, uuid: String = UUID.randomUUID().toString(), pendingData: Any? = null)
    : IChatItem(date = date, isBotItem = isBotItem, isHistoryItem = isHistoryItem, uuid = uuid, pendingData = pendingData){

    /**
     * The copy reuses this item's uuid and pendingData, so both objects carry the same identity
     * and pending payload.
     */
    override fun makeACopy(): IChatItem {
        return IVideoItem(title, description, fileSize, url, false, date,
            isBotItem, isHistoryItem, uuid, pendingData)
    }

}
