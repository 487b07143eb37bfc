/*
 * Holds the chat screen's state for the UI to observe: a locked list of timeline items copied into
 * chatItemsLiveData, flags for sending, loading and form submission, and the live-chat data and
 * status. Each bot send builds a field map, passes it through the one ChatRepository, parses the
 * reply with ChatItemMapper and appends the items that result. The live-chat socket is built
 * lazily on first use, and each of its three agent events is handed to
 * AgentConnectResponseHandler. onFormSubmitted connects that socket, waiting at most
 * SOCKET_TIMEOUT_MS, before asking the live-chat server to start a chat, and onCleared disconnects
 * the socket only if it was ever built.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.ChatResponse
import ai.lanromex.openbot.model.pojos.internal.botsettings.IBotChatWindowConfig
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackRequest
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData
import android.app.Application
import android.net.ConnectivityManager
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.chat.mapper.ChatItemMapper
import c.ChatRepository
import chat.data.LiveChatService
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * State of the chat screen: the timeline, the bot sends, the live chat and its socket.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * sendToBot and refreshChat both turn server JSON into timeline items through this one mapper.
     */
    val chatItemMapper = ChatItemMapper()
    /**
     * Built once through the provider, so every repository accessor below returns this same
     * instance.
     */
    private val repository: ChatRepository = ChatRepositoryProvider(application)()
    /**
     * The backing timeline, read and changed only inside synchronized(items), since sends and
     * refreshes may run off the main thread.
     */
    private val items = ArrayList<IChatItem>()
    /**
     * Observers get a copy of items on each change, never the backing list, so a later edit cannot
     * alter a list already handed out.
     */
    val chatItemsLiveData = MutableLiveData<List<IChatItem>>(emptyList())
    val sendingLiveData = MutableLiveData(false)
    val loaderLiveData = MutableLiveData(false)
    val messageLiveData = MutableLiveData<String>()

    /**
     * Gives botId and languageCode to every bot send; while it is null, bot_id goes out as null
     * and the language falls back to "en".
     */
    var chatWindowConfig: IBotChatWindowConfig? = null
    var pendingJourneyId: String? = null
    var pendingJourneyData: Any? = null
    var isFormLoading = false
    var liveChatSettings: ILiveChatForm? = null

    var liveChatData: ILiveChatData? = null
    val liveChatDataLiveData = MutableLiveData<ILiveChatData?>()
    var liveChatStatus = ILiveChatStatus.IDLE
    val liveChatStatusLiveData = MutableLiveData(ILiveChatStatus.IDLE)
    val feedbackLiveData = MutableLiveData<ILiveChatFeedbackRequest?>()
    val photoLiveData = MutableLiveData<ILiveChatPhotoData?>()

    /** The live-chat socket; its agent events go through AgentConnectResponseHandler. */
    private val socket = lazy {
        // The address comes from the repository's chat socket setting, and the anonymous id rides
        // in the query as user_id; forceNew asks the socket.io client for its own connection
        // rather than a shared one.
        IO.socket(repository.serverUrl(ChatRepository.CHAT_SOCKET_URL), IO.Options().apply {
            query = "user_id=" + repository.getAnonymousId()
            forceNew = true
        }).apply {
            // Each listener passes the event's first argument as a string, along with the event
            // name, so the handler can tell the three events apart.
            for (event in listOf("user_reply", "liveuser_disconnect_status", "agent_reply")) {
                on(event) { args -> AgentConnectResponseHandler(this@ChatViewModel, args[0].toString(), event).process() }
            }
        }
    }
    /**
     * The first read of chatSocket builds the socket and registers the listeners; onCleared checks
     * socket.isInitialized() first, so clearing never builds a socket just to disconnect it.
     */
    val chatSocket: Socket by socket

    fun liveChatService(): LiveChatService = repository

    fun liveChatRepository() = repository

    fun conversationRepository() = repository

    fun userRepository() = repository

    /**
     * A snapshot, taken under the lock, of the items whose send failed and which still carry a
     * payload to retry.
     */
    val pendingItems: List<IChatItem>
        get() = synchronized(items) { items.filter { it.pendingData != null } }

    fun addChatItems(newItems: List<IChatItem>) = updateItems { addAll(newItems) }

    fun setItems(newItems: List<IChatItem>) = updateItems {
        clear()
        addAll(newItems)
    }

    /**
     * The change and the post happen under one lock, so two concurrent updates cannot interleave
     * and each post shows a whole state. postValue works from any thread, but LiveData may merge
     * quick successive posts into the last one.
     */
    private fun updateItems(change: ArrayList<IChatItem>.() -> Unit) = synchronized(items) {
        items.change()
        chatItemsLiveData.postValue(ArrayList(items))
    }

    /** Adds the user's own message to the timeline. */
    fun createQuestionItem(text: String?, isSTTAvailable: Boolean): IChatItem? = text?.let {
        // Null text adds nothing and returns null; otherwise the new item is stamped with the
        // current time and appended at once.
        IMessageItem(response = it, isSTTAvailable = isSTTAvailable, processedAt = Date())
            .also { item -> addChatItems(listOf(item)) }
    }

    /** Keeps the payload on the item, so it can be sent again. */
    fun markFailed(uuid: String?, pendingData: Any?) = updateItems {
        // When no item has that uuid nothing changes, yet the timeline is still posted again.
        // Passing null as pendingData clears the retry payload.
        find { it.uuid == uuid }?.pendingData = pendingData
    }

    /**
     * Same effect as markFailed, so passing null as newPendingData takes the item out of
     * pendingItems while keeping it in the timeline.
     */
    fun removePendingItem(uuid: String?, newPendingData: Any?) = markFailed(uuid, newPendingData)

    fun setSending(sending: Boolean) = sendingLiveData.postValue(sending)

    /**
     * A null message leaves the last posted message in place; it is not cleared.
     */
    fun toggleLoader(show: Boolean, message: String?) {
        loaderLiveData.postValue(show)
        message?.let { messageLiveData.postValue(it) }
    }

    fun setLoading(loading: Boolean) = toggleLoader(loading, null)

    /**
     * False exactly while updateFormSubmitting(true) is in force.
     */
    fun canSubmitForm() = !isFormLoading

    fun isFormSubmissionAllowed(): Boolean {
        // True only when the system reports an active network that is connected; with no active
        // network the result is false.
        val manager = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Keeps isFormLoading and the loader in step, so canSubmitForm is false for as long as the
     * loader shows for a submission.
     */
    fun updateFormSubmitting(submitting: Boolean) {
        isFormLoading = submitting
        toggleLoader(submitting, null)
    }

    /** The form item can no longer be sent, and the live chat starts. */
    suspend fun onFormSubmitted(uuid: String?, settings: ILiveChatForm?) {
        // The form item is locked first, so the timeline shows it disabled while the connect and
        // start below are still under way.
        updateItems { find { it.uuid == uuid }?.isEnabled = false }
        val connected = CompletableDeferred<Unit>()
        // The listener is registered before connect(), so a fast connect cannot slip past it; when
        // the socket is already connected, the deferred is completed at once.
        chatSocket.once(Socket.EVENT_CONNECT) { connected.complete(Unit) }
        if (chatSocket.connected()) connected.complete(Unit)
        chatSocket.connect()
        // After SOCKET_TIMEOUT_MS this gives up quietly, and the start request below is sent
        // whether or not the socket connected.
        withTimeoutOrNull(SOCKET_TIMEOUT_MS) { connected.await() }
        // The form's settingId goes as the token and the anonymous id as the audience, with source
        // "bot", reusePreviousChat false and the chat window's language; every other field is
        // null.
        repository.startChat(
            settings?.settingId, repository.getAnonymousId(), "bot", false, null, null, null, null, null, null, null,
            null, chatWindowConfig?.languageCode, null, null, null, null, null, null, null, null, null, null,
        )
    }

    /**
     * Only the plain fields are reset; liveChatDataLiveData and liveChatStatusLiveData keep their
     * last values, and keepStatus=true leaves liveChatStatus as well.
     */
    fun resetLiveChat(keepStatus: Boolean) {
        liveChatData = null
        if (!keepStatus) liveChatStatus = ILiveChatStatus.IDLE
    }

    /**
     * Only here does a session name reach the reply mapper, namely the channel; faq and flow sends
     * pass null.
     */
    suspend fun sendMessage(
        channelName: String, message: String, fieldText: String, isFromProcessTree: Boolean, queryType: String,
    ): Boolean = sendToBot("bot/message", channelName, mapOf(
        "channel" to channelName, "message" to message, "field_text" to fieldText,
        "is_from_process_tree" to isFromProcessTree, "query_type" to queryType,
    ))

    suspend fun sendPendingMessage(
        channelName: String, message: String, fieldText: String, isFromProcessTree: Boolean, queryType: String,
    ) = sendMessage(channelName, message, fieldText, isFromProcessTree, queryType)

    suspend fun sendFaq(faqId: String?, journeyId: String?, question: String?): Boolean = sendToBot(
        "bot/faq", null, mapOf("faq_id" to faqId, "journey_id" to journeyId, "question" to question),
    )

    suspend fun sendFaqQuestion(faqId: String?, journeyId: String?, question: String?) = sendFaq(faqId, journeyId, question)

    /**
     * Every parameter goes into the body under its snake_case key, null values included.
     */
    suspend fun sendPendingFlow(
        dynamicSelectedField: String?, inputId: String?, intId: String?, journeyId: String?, messageType: String?,
        msgId: String?, nodeId: Int?, queryType: String?, selectedField: String?, userInput: String?,
        languageSelection: Boolean, languageCode: String?,
    ): Boolean = sendToBot("bot/flow", null, mapOf(
        "dynamic_selected_field" to dynamicSelectedField, "input_id" to inputId, "int_id" to intId,
        "journey_id" to journeyId, "message_type" to messageType, "msg_id" to msgId, "node_id" to nodeId,
        "query_type" to queryType, "selected_field" to selectedField, "user_input" to userInput,
        "language_selection" to languageSelection, "language_code" to languageCode,
    ))

    /** True only when the bot server took the message; its reply is appended to the timeline. */
    private suspend fun sendToBot(path: String, sessionName: String?, fields: Map<String, Any?>): Boolean {
        // The language is read once, so the request and the reply mapper use the same code.
        val languageCode = chatWindowConfig?.languageCode ?: "en"
        // bot_id and language_code come first, so a field with the same key would replace them,
        // because map plus keeps the right-hand value. A null reply from the repository returns
        // false before any parsing.
        val raw = repository.sendToBot(path, mapOf("bot_id" to chatWindowConfig?.botId, "language_code" to languageCode) + fields)
            ?: return false
        // A reply that Gson cannot read as a ChatResponse throws, and the exception reaches the
        // caller.
        val response = Gson().fromJson(raw, ChatResponse::class.java)
        // When the mapper gives null, nothing is added, yet the send still counts as taken and
        // returns true.
        chatItemMapper.parseResponse(response, raw, sessionName, languageCode)?.let { addChatItems(it) }
        return true
    }

    /** Replaces the timeline with the conversation's history. */
    suspend fun refreshChat(showLoader: Boolean, onDone: (() -> Unit)?) {
        // A null history, from a failed request, leaves the timeline as it was; the loader is
        // still hidden and onDone still called afterwards.
        if (showLoader) setLoading(true)
        // A history record may map to several items or to none; they are flattened in order, and
        // setItems replaces the whole timeline with them.
        repository.fetchHistory()?.let { history ->
            setItems(history.flatMap { chatItemMapper.parseChatData(it, null).orEmpty() })
        }
        if (showLoader) setLoading(false)
        onDone?.invoke()
    }

    /** Sends an uploaded photo and its caption to the live agent. */
    suspend fun sendPhoto(data: ILiveChatPhotoData, type: String): Boolean = repository.sendMessage(
        null,
        Gson().toJson(mapOf(
            "media_url" to data.uploadedUrl, "media_text" to data.mediaText,
            "media_type" to data.mediaType, "media_name" to data.mediaName,
        )),
        repository.getAnonymousId(), type, liveChatData?.userName,
    )

    /**
     * Disconnects only a socket that was actually built.
     */
    override fun onCleared() {
        if (socket.isInitialized()) chatSocket.disconnect()
    }

    private companion object {
        /**
         * Ten seconds, the longest onFormSubmitted waits for the socket before it starts the chat
         * anyway.
         */
        const val SOCKET_TIMEOUT_MS = 10_000L
    }
}
