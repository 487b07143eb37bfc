/*
 * Gson maps three string keys here; a key missing from the JSON leaves its property null.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.chat

import com.google.gson.annotations.SerializedName

class LiveChatResponse {
    @SerializedName("livechat_msg") var livechatMsg: String? = null
    @SerializedName("button_true") var buttonTrue: String? = null
    @SerializedName("button_false") var buttonFalse: String? = null
}
