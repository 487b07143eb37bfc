/*
 * Gson model of a live-chat agent message, with nested Rating, Team, Data and AgentDetails
 * classes. Many values, such as agent and user ids, names, language codes and session ids, appear
 * both at the top level and inside Data or AgentDetails. Gson fills each copy only from its own
 * key, so the two copies can disagree, or one can be null. Every member is nullable, and a missing
 * key stays null.
 */
package ai.lanromex.openbot.model.pojos.external.apiresponses.livechat

import com.google.gson.annotations.SerializedName

class AgentConnectResponse {
    @SerializedName("response_type") var responseType: String? = null
    /**
     * Typed Any, so its runtime type is whatever JSON value arrived: a map, list, string, number
     * or boolean.
     */
    @SerializedName("response") var response: Any? = null
    @SerializedName("response_by") var responseBy: String? = null
    @SerializedName("response_time") var responseTime: String? = null
    /**
     * A nullable Boolean: a missing lc_csat key gives null, which callers must treat apart from
     * false.
     */
    @SerializedName("lc_csat") var lcCsat: Boolean? = null
    @SerializedName("survey_message") var surveyMessage: String? = null
    /**
     * Null when the key is absent; an empty JSON array gives an empty list instead.
     */
    @SerializedName("ratings_list") var ratingsList: List<Rating>? = null
    @SerializedName("data") var data: Data? = null
    @SerializedName("agent_details") var agentDetails: AgentDetails? = null
    @SerializedName("agent_email_id") var agentEmailId: String? = null
    @SerializedName("agent_int_id") var agentIntId: String? = null
    @SerializedName("agent_name") var agentName: String? = null
    @SerializedName("agent_lang_code") var agentLangCode: String? = null
    @SerializedName("user_int_id") var userIntId: String? = null
    @SerializedName("channel") var channel: String? = null
    /**
     * A nullable Boolean, so null and false are distinct states here.
     */
    @SerializedName("resolved") var resolved: Boolean? = null
    @SerializedName("room_id") var roomId: String? = null
    @SerializedName("user_int_name") var userIntName: String? = null
    /**
     * currentSessionId and sessionId come from different keys, and this class does not link them.
     */
    @SerializedName("current_session_id") var currentSessionId: String? = null
    @SerializedName("session_id") var sessionId: String? = null
    @SerializedName("user_id") var userId: String? = null
    @SerializedName("user_name") var userName: String? = null
    @SerializedName("user_lang_code") var userLangCode: String? = null
    @SerializedName("user_team") var userTeam: String? = null

    /**
     * indexNo arrives as a string, so ordering or indexing by it needs parsing first.
     */
    class Rating {
        @SerializedName("index_no") var indexNo: String? = null
        @SerializedName("is_rating_positive") var isRatingPositive: Boolean? = null
        @SerializedName("rating") var rating: String? = null
    }

    /**
     * Pairs team with traslatedTeam; Data.teamList holds a list of these.
     */
    class Team {
        @SerializedName("team") var team: String? = null
        @SerializedName("traslated_team") var traslatedTeam: String? = null
    }

    class Data {
        @SerializedName("team_list") var teamList: List<Team>? = null
        @SerializedName("current_session_id") var currentSessionId: String? = null
        @SerializedName("display_output") var displayOutput: String? = null
        /**
         * fetchApi, formData and userProperty are untyped, so each holds the raw map, list or
         * primitive that Gson builds.
         */
        @SerializedName("fetch_api") var fetchApi: Any? = null
        @SerializedName("form_data") var formData: Any? = null
        @SerializedName("setting_id") var settingId: String? = null
        @SerializedName("user_name") var userName: String? = null
        @SerializedName("socket_id") var socketId: String? = null
        @SerializedName("user_property") var userProperty: Any? = null
        @SerializedName("bot_id") var botId: String? = null
        @SerializedName("channel") var channel: String? = null
        @SerializedName("user_int_id") var userIntId: String? = null
        @SerializedName("user_int_name") var userIntName: String? = null
        @SerializedName("session_id") var sessionId: String? = null
        @SerializedName("user_id") var userId: String? = null
        @SerializedName("user_team") var userTeam: String? = null
    }

    class AgentDetails {
        @SerializedName("agent_email_id") var agentEmailId: String? = null
        @SerializedName("agent_int_id") var agentIntId: String? = null
        @SerializedName("agent_int_name") var agentIntName: String? = null
        @SerializedName("agent_lang_code") var agentLangCode: String? = null
        @SerializedName("agent_name") var agentName: String? = null
        @SerializedName("agent_session_id") var agentSessionId: String? = null
        @SerializedName("agent_team") var agentTeam: String? = null
        /**
         * The chat counts are nullable Ints, so arithmetic on them needs a null check first.
         */
        @SerializedName("available_chats") var availableChats: Int? = null
        @SerializedName("bot_id") var botId: String? = null
        @SerializedName("chatting_with") var chattingWith: String? = null
        @SerializedName("current_chat_count") var currentChatCount: Int? = null
        @SerializedName("image_name") var imageName: String? = null
        @SerializedName("is_available") var isAvailable: Boolean? = null
        @SerializedName("max_chat_count") var maxChatCount: Int? = null
        @SerializedName("on_break") var onBreak: Boolean? = null
        @SerializedName("role") var role: String? = null
        @SerializedName("room_id") var roomId: String? = null
        @SerializedName("short_message") var shortMessage: String? = null
    }
}
