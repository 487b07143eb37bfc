/*
 * Gson wrapper whose single key, livechat_response, is decoded straight into a LiveChatResponse
 * object.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.LiveChatResponse
import com.google.gson.annotations.SerializedName

class DialogueLiveChatResponse {
    @SerializedName("livechat_response") var livechatResponse: LiveChatResponse? = null
}
