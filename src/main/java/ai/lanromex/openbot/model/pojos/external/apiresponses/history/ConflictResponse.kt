/*
 * Gson model pairing a message with a nullable list of Faq entries. Each entry carries a question
 * and two string identifiers.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.history

import com.google.gson.annotations.SerializedName

class ConflictResponse {
    @SerializedName("conflict_message") var conflictMessage: String? = null
    @SerializedName("faq_list") var faqList: List<Faq>? = null

    class Faq {
        @SerializedName("question") var question: String? = null
        @SerializedName("faqid") var FAQID: String? = null
        @SerializedName("journey_id") var journeyID: String? = null
    }
}
