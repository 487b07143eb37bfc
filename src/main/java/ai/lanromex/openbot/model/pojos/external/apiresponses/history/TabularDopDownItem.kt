package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class TabularDopDownItem {
    @SerializedName("en_val") var enVal: String? = null
    @SerializedName("trans_val") var transVal: String? = null
}
