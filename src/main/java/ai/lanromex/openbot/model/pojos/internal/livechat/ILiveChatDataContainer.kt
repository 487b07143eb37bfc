/*
 * Bundles one live chat snapshot: chat items, session data, connection status and any feedback
 * request; only status is non-null.
 */
package ai.lanromex.openbot.model.pojos.internal.livechat

import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem

data class ILiveChatDataContainer(
    val items: List<IChatItem>?, val data: ILiveChatData?, val status: ILiveChatStatus, val feedbackRequest: ILiveChatFeedbackRequest?) {

    enum class ILiveChatStatus {
        IDLE, READY, QUEUED, CONNECTED, BUSY, DISCONNECTED, UNAVAILABLE
    }
}
