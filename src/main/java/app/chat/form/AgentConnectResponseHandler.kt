/*
 * Turns one live-chat socket payload into chat items, live-chat data, a status and an optional
 * feedback request, then applies them to the shared ChatViewModel. process() decodes the JSON with
 * Gson and branches on responseType, asking the view model's chatItemMapper to build status, media
 * and live-chat data objects. For the "agent_team" type it also builds one button option per
 * translated team. The collected values are packed into an ILiveChatDataContainer, and eventType
 * decides whether only the items are added or the view model's live-chat data and status are
 * replaced too. Finally, a DISCONNECTED status on the view model tears down the socket and may
 * emit a feedback request.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.AgentConnectResponse
import ai.lanromex.openbot.model.pojos.internal.botsettings.IOptionsStyle
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItemOption
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMultipleOptionsItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.CONNECTED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.DISCONNECTED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.IDLE
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.QUEUED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.READY
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.UNAVAILABLE
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackRequest
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatRatingItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatSession
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatTeam

import androidx.lifecycle.viewModelScope

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

/**
 * Handles a single response string for one event; process() reads and writes view-model state, so
 * it is meant to be called once per incoming payload.
 */
internal class AgentConnectResponseHandler(
    private val viewModel: ChatViewModel,
    private val response: String,
    private val eventType: String,
) {
    fun process() {
        val mapper = viewModel.chatItemMapper
        val items = mutableListOf<IChatItem>()
        var data: ILiveChatData? = null
        // The status stays IDLE unless a branch below recognises the responseType; media and plain
        // messages never change it.
        var status = IDLE
        var request: ILiveChatFeedbackRequest? = null
        // Any exception while decoding or mapping is swallowed. Items, data and status set before
        // the failure still reach the container built afterwards, so a partial result is applied
        // rather than nothing.
        try {
            val gson = Gson()
            val agentConnectResponse = gson.fromJson(response, AgentConnectResponse::class.java)

            var timeStamp: Date? = null
            // If the time cannot be parsed, the inner catch leaves timeStamp null and the message
            // is still shown.
            if (!agentConnectResponse?.responseTime.isNullOrBlank()) {
                try {
                    // Of the six fractional digits, the first three are the milliseconds.
                    val fromServerUnformattedDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                    fromServerUnformattedDf.timeZone = TimeZone.getTimeZone("UTC")
                    // take(23) keeps exactly the length of the pattern "yyyy-MM-dd HH:mm:ss.SSS"
                    // (10 + 1 + 8 + 1 + 3 = 23 characters), so any further fractional digits are
                    // dropped before parsing.
                    timeStamp = fromServerUnformattedDf.parse(agentConnectResponse.responseTime!!.take(23))
                } catch (e: Exception) {
                }
            }
            val by = agentConnectResponse.responseBy
            // Any sender other than the literal "client", including a null responseBy, is treated
            // as the live agent.
            val isAgent = "client" != by
            val isTeamList = "agent_team" == agentConnectResponse.responseType
            var hasTeamList = false
            if (isTeamList) {
                val agentMessage = agentConnectResponse.response as? String

                agentMessage?.let {
                    items.add(
                        IMessageItem(
                            response = it,
                            processedAt = timeStamp,
                            fromLiveAgent = isAgent,
                        )
                    )
                }

                data = mapper.buildLiveChatData(agentConnectResponse)
                // hasTeamList is set only on this path, so team buttons are added only for
                // "agent_team" responses.
                hasTeamList = true
                status = READY
            } else if ("live_agents_queued" == agentConnectResponse.responseType) {
                // The mapper may return no status item; only a non-null result is added to the
                // list.
                mapper.buildLiveChatStatus(
                    agentConnectResponse.response,
                    agentConnectResponse.responseType
                )?.also { items.add(it) }
                data = mapper.buildLiveChatData(agentConnectResponse)
                status = QUEUED
            } else if ("live_connected" == agentConnectResponse.responseType) {
                mapper.buildLiveChatStatus(
                    agentConnectResponse.response,
                    agentConnectResponse.responseType
                )?.also { items.add(it) }
                status = CONNECTED
                data = mapper.buildLiveChatData(agentConnectResponse)
            } else if ("live_agents_unavailable" == agentConnectResponse.responseType) {
                mapper.buildLiveChatStatus(
                    agentConnectResponse.response,
                    agentConnectResponse.responseType
                )?.also { items.add(it) }
                // No live-chat data is built for the unavailable case, so data stays null in the
                // container.
                status = UNAVAILABLE
            } else if ("live_disconnect" == agentConnectResponse.responseType) {
                mapper.buildLiveChatStatus(
                    agentConnectResponse.response,
                    agentConnectResponse.responseType
                )?.also { items.add(it) }
                val liveChatData: ILiveChatData =
                    mapper.buildLiveChatData(agentConnectResponse)
                data = liveChatData
                status = DISCONNECTED
                // A feedback request is built only when lcCsat is exactly true; a false or null
                // value skips it.
                if (agentConnectResponse.lcCsat == true) {
                    request =
                        ILiveChatFeedbackRequest(
                            subMessage = agentConnectResponse.surveyMessage,
                            ratings = hashMapOf<Int, ILiveChatRatingItem>().apply {
                                // Ratings are keyed by their indexNo. Entries without one are
                                // dropped, and a later entry with the same index replaces an
                                // earlier one.
                                agentConnectResponse.ratingsList?.forEach {
                                    it.indexNo?.toInt()?.also { index ->
                                        put(
                                            index,
                                            ILiveChatRatingItem(
                                                isPositive = it.isRatingPositive ?: false,
                                                rating = it.rating
                                            )
                                        )
                                    }
                                }
                            },
                            chatData = liveChatData,
                        )
                }
            } else {
                if ("media" == agentConnectResponse.responseType) {
                    // The third argument is true when the media came from the client, the inverse
                    // of isAgent.
                    items.add(mapper.buildMediaItem(agentConnectResponse.response, !isAgent, timeStamp))
                } else {
                    (agentConnectResponse.response as? String)?.let {
                        items.add(
                            IMessageItem(
                                response = it,
                                processedAt = timeStamp,
                                fromLiveAgent = isAgent
                            )
                        )
                    }
                }
            }
            // Both conditions must hold: the payload carries a non-empty teamList and it arrived
            // as an "agent_team" response.
            if (!agentConnectResponse?.data?.teamList.isNullOrEmpty() && hasTeamList) {
                val options = ArrayList<IChatItemOption>()
                // Each team with a translated name becomes one option carrying the shared session
                // fields and the full team list. Teams without a translated name get no button but
                // still appear in the nested list with an empty name.
                agentConnectResponse?.data?.let { data ->
                    data.teamList?.forEach { team ->
                        team.traslatedTeam?.let { translatedTeam ->
                            options.add(
                                IChatItemOption(
                                    translatedTeam,
                                    false,
                                    ILiveChatTeam(
                                        teamCode = team.team,
                                        translatedTeam = team.traslatedTeam,
                                        session = ILiveChatSession(
                                            sessionId = data.currentSessionId,
                                            displayOutput = data.displayOutput,
                                            fetchApi = data.fetchApi,
                                            formData = data.formData,
                                            settingId = data.settingId,
                                            userName = data.userName,
                                            socketId = data.socketId,
                                        ),
                                        teamList = data.teamList?.map {
                                            ILiveChatTeam(
                                                it.team,
                                                it.traslatedTeam ?: "",
                                                null,
                                                null,
                                                null
                                            )
                                        },
                                        userProperty = data.userProperty
                                    )
                                )
                            )
                        }
                    }
                }
                // The options item is added even if every team lacked a translated name, which
                // leaves it with an empty option list.
                items.add(
                    IMultipleOptionsItem(
                        options,
                        IOptionsStyle.BUTTON,
                        null,
                    )
                )
            }
        } catch (e: Exception) {
        }

        // An empty item list becomes null, so the addChatItems calls below are skipped.
        val response = ILiveChatDataContainer(
            items.ifEmpty { null }, data, status,
            feedbackRequest = request
        )

        // Only these two events replace the view model's live-chat data and status; any other
        // event only appends items, and the status computed here is then discarded.
        when (eventType) {
            "user_reply", "liveuser_disconnect_status" -> {
                response.items?.let { viewModel.addChatItems(it) }
                viewModel.let {
                    it.liveChatData = response.data
                    // Re-post the current value so observers are notified again
                    it.liveChatDataLiveData.postValue(it.liveChatDataLiveData.value)
                    // The status is stored on the view model before its LiveData is posted.
                    it.liveChatStatus = response.status
                    it.liveChatStatusLiveData.postValue(response.status)
                }
                // The refresh task runs in viewModelScope after the new data and status have been
                // stored.
                viewModel.viewModelScope.launch { LiveChatRefreshTask(viewModel).run() }
            }
            else -> {
                response.items?.let { viewModel.addChatItems(it) }
            }
        }

        // This checks the view model's status, not the local one. It fires when this call stored
        // DISCONNECTED, or when that status was already set by an earlier call.
        if (viewModel.liveChatStatus == DISCONNECTED) {
            // The socket is closed and the live chat reset before feedback is offered, so the
            // feedback request is emitted only after the session has been torn down.
            viewModel.chatSocket.disconnect()
            viewModel.resetLiveChat(true)
            response.feedbackRequest?.let { feedbackRequest ->
                viewModel.feedbackLiveData.postValue(
                    feedbackRequest
                )
            }
        }
    }
}
