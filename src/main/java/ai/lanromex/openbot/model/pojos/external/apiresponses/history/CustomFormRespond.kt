/*
 * Gson model in which width arrives as a string and showBox as a nullable Boolean, so null must be
 * handled apart from false.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class CustomFormRespond {
    @SerializedName("custom_form_data") var customFormData: String? = null
    @SerializedName("custom_form_attribute") var customFormAttribute: Attribute? = null

    class Attribute {
        @SerializedName("width") var width: String? = null
        @SerializedName("show_box") var showBox: Boolean? = null
    }
}
