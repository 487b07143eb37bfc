/*
 * Gson model of five media strings; mediaSize is text, not a number, so any size arithmetic needs
 * parsing first.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.livechat

import com.google.gson.annotations.SerializedName

class PhotoResponse {
    @SerializedName("media_url") var mediaUrl: String? = null
    @SerializedName("media_text") var mediaText: String? = null
    @SerializedName("media_type") var mediaType: String? = null
    @SerializedName("media_name") var mediaName: String? = null
    @SerializedName("media_size") var mediaSize: String? = null
}
