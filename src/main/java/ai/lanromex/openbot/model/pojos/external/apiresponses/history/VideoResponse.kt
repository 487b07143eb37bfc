/*
 * Gson model; fileSize is a nullable Int, so Gson rejects a value above Int.MAX_VALUE or one with
 * a fraction. The other fields stay null when their key is absent.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class VideoResponse {
    @SerializedName("video_type") var videoType: String? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("file_size") var fileSize: Int? = null
    @SerializedName("file_path") var filePath: String? = null
}
