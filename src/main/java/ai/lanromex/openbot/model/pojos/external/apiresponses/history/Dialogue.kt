/*
 * Gson model with several untyped members, so each value's runtime type depends on the JSON.
 * OnSubmit holds two strings keyed en_val and trans_val.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class Dialogue {
    @SerializedName("respond_type") var respondType: String? = null
    @SerializedName("responds") var responds: Any? = null
    @SerializedName("form_type") var formType: String? = null
    /**
     * The element type is Any, so entries may be maps, strings or numbers, depending on the JSON.
     */
    @SerializedName("selected_fields_val") var selectedFieldsVal: List<Any>? = null
    @SerializedName("on_submit") var onSubmit: OnSubmit? = null
    @SerializedName("issubmit") var issubmit: Boolean? = null
    @SerializedName("respond_name") var respondName: String? = null
    @SerializedName("respond_with") var respondWith: String? = null
    @SerializedName("response_msg") var responseMsg: Any? = null
    @SerializedName("respond_position") var respondPosition: String? = null

    class OnSubmit {
        @SerializedName("en_val") var enVal: String? = null
        @SerializedName("trans_val") var transVal: String? = null
    }
}
