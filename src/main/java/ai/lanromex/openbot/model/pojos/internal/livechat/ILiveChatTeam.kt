/*
 * A team tree: each ILiveChatTeam may nest a teamList of further teams and an ILiveChatSession,
 * and only teamCode carries a Gson key name.
 */
package ai.lanromex.openbot.model.pojos.internal.livechat

import com.google.gson.annotations.SerializedName

class ILiveChatTeam(
    @SerializedName("team_code") val teamCode: String?, val translatedTeam: String?, val session: ILiveChatSession?,
    val teamList: List<ILiveChatTeam>?, val userProperty: Any?)

class ILiveChatSession(
    val sessionId: String?, val displayOutput: String?, val fetchApi: Any?, val formData: Any?, val settingId: String?,
    val userName: String?, val socketId: String?)
