/*
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * that Gson can use; displayField and field are untyped.
 */
package ai.lanromex.openbot.model.pojos.internal.livechat

import com.google.gson.annotations.SerializedName

class ILiveChatForm(
    @SerializedName("display_field") val displayField: Any? = null,
    @SerializedName("input_type") val inputType: String? = null,
    @SerializedName("field") val field: Any? = null,
    @SerializedName("display_output") val displayOutput: String? = null,
    @SerializedName("setting_id") val settingId: String? = null,
)
