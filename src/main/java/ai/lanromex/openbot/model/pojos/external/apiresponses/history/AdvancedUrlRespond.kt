/*
 * Gson maps two string keys here; a missing key leaves its property null.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class AdvancedUrlRespond {
    @SerializedName("urllink") var URLLink: String? = null
    @SerializedName("urltext") var URLText: String? = null
}
