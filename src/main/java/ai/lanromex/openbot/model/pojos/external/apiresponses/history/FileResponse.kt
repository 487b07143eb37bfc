/*
 * Gson model; fileSize is declared Number, so readers convert it with methods such as toLong or
 * toInt.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class FileResponse {
    @SerializedName("name") var name: String? = null
    @SerializedName("file_format") var fileFormat: String? = null
    @SerializedName("file_size") var fileSize: Number? = null
}
