/*
 * Gson model of a form: a nullable list of Child fields, each of which may carry its own Option
 * list. Many numeric-looking values arrive as strings or untyped values, so any conversion to
 * numbers or booleans happens in the code that reads them.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class FormRespond {
    @SerializedName("children") var children: List<Child>? = null

    class Child {
        @SerializedName("type") var type: String? = null
        /**
         * Typed Any because the JSON value may be a boolean, string or number; check the runtime
         * type before use.
         */
        @SerializedName("is_required") var isRequired: Any? = null
        @SerializedName("width") var width: String? = null
        @SerializedName("labelname") var labelname: String? = null
        @SerializedName("inputcontent") var inputcontent: String? = null
        @SerializedName("fieldid") var fieldid: String? = null
        @SerializedName("variable") var variable: String? = null
        @SerializedName("value") var value: String? = null
        @SerializedName("placeholder") var placeholder: String? = null
        /**
         * The length limits arrive as strings and can be null or hold any text, so parse them
         * defensively.
         */
        @SerializedName("maxlength") var maxlength: String? = null
        @SerializedName("minlength") var minlength: String? = null
        @SerializedName("textbox_type_selected") var textboxTypeSelected: String? = null
        @SerializedName("rows") var rows: Any? = null
        @SerializedName("datetype") var datetype: String? = null
        @SerializedName("disable_after_click") var disableAfterClick: Boolean? = null
        @SerializedName("options") var options: List<Option>? = null
    }

    class Option {
        @SerializedName("label") var label: String? = null
        @SerializedName("optionid") var optionid: String? = null
        @SerializedName("fieldid") var fieldid: String? = null
        @SerializedName("checked") var checked: Boolean? = null
        @SerializedName("value") var value: String? = null
    }
}
