/*
 * Sends requests to the bot server and the live-chat server over HttpURLConnection, each body a
 * Gson-serialised map or object, and parses the replies back with Gson. Every network call goes
 * through request, which runs on the IO dispatcher, POSTs when there is a body and GETs otherwise,
 * and gives the reply text only on HTTP 200, else null. Server addresses, the conversation,
 * anonymous and chat UI ids, and the saved live chat are all kept in one SharedPreferences file,
 * so separate instances read and write the same values. The live-chat calls that return Boolean
 * report only whether the server answered 200.
 */
package c

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.ChatData
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.PhotoResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.UserFeedbackResponse
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackAdditionalQuestion
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatTeam
import ai.lanromex.openbot.model.pojos.internal.location.ILocation
import android.app.Application
import android.content.Context
import android.net.Uri
import app.chat.mapper.ChatItemMapper
import chat.data.LiveChatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Talks to the bot server and the live-chat server. Ids, server addresses and the saved live chat
 * live in SharedPreferences, so every instance shares them.
 */
class ChatRepository(private val application: Application) : LiveChatService {
    /**
     * A private preferences file; every instance opens the same one by name.
     */
    private val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Like the other two ids, this one is created on first read and then kept, until
     * refreshConversation replaces it.
     */
    fun getConversationId(): String = storedId("conversation_id")

    fun getAnonymousId(): String = storedId("anonymous_id")

    fun getChatUiId(): String = storedId("chat_ui_id")

    /** Starts a new bot conversation; the next messages and history use a new id. */
    fun refreshConversation() {
        prefs.edit().putString("conversation_id", UUID.randomUUID().toString()).apply()
    }

    /**
     * apply() saves in the background but updates the in-memory preferences at once, so a second
     * read in the same process returns the same new id.
     */
    private fun storedId(key: String): String =
        prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }

    /** A server address setting: a stored value, else the resource pointing at this machine. */
    fun serverUrl(key: String): String = prefs.getString(key, null) ?: application.getString(
        when (key) {
            // Any other key, CHAT_SOCKET_URL included, falls back to the socket resource.
            BOT_SERVER_URL -> R.string.bot_server_url
            LIVE_CHAT_SERVER_URL -> R.string.live_chat_server_url
            else -> R.string.chat_socket_url
        }
    )

    /** Sends one message to the bot; gives the raw reply JSON, or null when the server did not take it. */
    suspend fun sendToBot(path: String, fields: Map<String, Any?>): String? = request(
        serverUrl(BOT_SERVER_URL) + path,
        gson.toJson(fields + mapOf("conversation_id" to getConversationId(), "anonymous_id" to getAnonymousId())).toByteArray(),
    )

    /**
     * A GET for the current conversation; a failed request gives null rather than an empty list,
     * and a body that does not parse makes Gson throw.
     */
    suspend fun fetchHistory(): List<ChatData>? = request(
        serverUrl(BOT_SERVER_URL) + "bot/history?conversation_id=" + Uri.encode(getConversationId()), null,
    )?.let { gson.fromJson(it, object : TypeToken<List<ChatData>>() {}.type) }

    suspend fun sendFormToLiveChat(
        botId: String?, channel: String?, formTitle: String?, isSentLater: Boolean, formData: Map<String, String?>,
        conversationId: String?, anonymousId: String?, integrateId: String?, chatUiId: String?, intId: String?,
        intName: String?, platform: String?, osVer: String?, screenWidth: Int, screenHeight: Int,
        orientation: String?, userId: String?, email: String?, phone: String?, timezone: String?, language: String?,
        location: ILocation?, extra: Any?,
    ) {
        // Unlike the other live-chat calls, a refused form throws IOException instead of returning
        // false, so callers must catch it.
        liveChat("form", mapOf(
            "bot_id" to botId, "channel" to channel, "form_title" to formTitle, "is_sent_later" to isSentLater,
            "form_data" to formData, "conversation_id" to conversationId, "anonymous_id" to anonymousId,
            "integrate_id" to integrateId, "chat_ui_id" to chatUiId, "int_id" to intId, "int_name" to intName,
            "platform" to platform, "os_ver" to osVer, "screen_width" to screenWidth, "screen_height" to screenHeight,
            "orientation" to orientation, "user_id" to userId, "email" to email, "phone" to phone,
            "timezone" to timezone, "language" to language, "location" to location, "extra" to extra,
        )) ?: throw IOException("The live-chat server refused the form")
    }

    /**
     * A GET with the audience id and token percent-encoded in the query; a failed request gives
     * null.
     */
    override suspend fun fetchForm(audienceId: String?, token: String?): ILiveChatForm? =
        request(serverUrl(LIVE_CHAT_SERVER_URL) + "form?audience_id=" + Uri.encode(audienceId) + "&token=" + Uri.encode(token), null)
            ?.let { gson.fromJson(it, ILiveChatForm::class.java) }

    /**
     * teams go out as a list of objects that hold only team_code, and a null teams list is sent as
     * null.
     */
    override suspend fun startChat(
        token: String?, audienceId: String, source: String?, reusePreviousChat: Boolean, extra: Any?,
        name: String?, email: String?, phone: String?, company: String?, url: String?,
        originator: String?, message: String?, language: String?,
        width: Int?, height: Int?, timezone: String?, reference: String?, source2: String?,
        country: String?, region: String?, teams: List<ILiveChatTeam>?,
        location: ILocation?, extra2: Any?,
    ): Boolean = liveChat("start", mapOf(
        "token" to token, "audience_id" to audienceId, "source" to source, "reuse_previous_chat" to reusePreviousChat,
        "name" to name, "email" to email, "phone" to phone, "company" to company, "url" to url,
        "originator" to originator, "message" to message, "language" to language, "width" to width,
        "height" to height, "timezone" to timezone, "reference" to reference, "country" to country,
        "region" to region, "teams" to teams?.map { mapOf("team_code" to it.teamCode) }, "location" to location,
    )) != null

    /**
     * The whole chat data object is serialised as the request body.
     */
    override suspend fun closeChat(chatData: ILiveChatData): Boolean = liveChat("close", chatData) != null

    /**
     * The chat data is nested under chat_data next to the updated contact fields.
     */
    override suspend fun updateChat(
        chatData: ILiveChatData?, email: String?, name: String?, phone: String?, company: String?,
        message: String?, url: String?, extra: Any?, originator: String?, extra2: Any?,
        language: String?, timezone: String?, reference: String?,
    ): Boolean = liveChat("update", mapOf(
        "chat_data" to chatData, "email" to email, "name" to name, "phone" to phone, "company" to company,
        "message" to message, "url" to url, "originator" to originator, "language" to language,
        "timezone" to timezone, "reference" to reference,
    )) != null

    override suspend fun submitProfile(
        token: String?, audienceId: String?, firstName: String?, lastName: String?, email: String?, phone: String?,
    ): Boolean = liveChat("profile", mapOf(
        "token" to token, "audience_id" to audienceId, "first_name" to firstName, "last_name" to lastName,
        "email" to email, "phone" to phone,
    )) != null

    override suspend fun sendMessage(
        token: String?, text: String?, audienceId: String?, messageType: String?, name: String?,
    ): Boolean = liveChat("message", mapOf(
        "token" to token, "text" to text, "audience_id" to audienceId, "message_type" to messageType, "name" to name,
    )) != null

    /**
     * The chat id, audience and file name travel in the query, and the file's bytes are the whole
     * body.
     */
    override suspend fun uploadPhoto(chatId: String, file: File, audienceId: String): ILiveChatPhotoData? {
        val url = serverUrl(LIVE_CHAT_SERVER_URL) + "upload?chat_id=" + Uri.encode(chatId) +
            "&audience_id=" + Uri.encode(audienceId) + "&name=" + Uri.encode(file.name)
        // The file is read into memory on the IO dispatcher; a failed upload returns null before
        // any photo data is built.
        val photo = request(url, withContext(Dispatchers.IO) { file.readBytes() })
            ?.let { gson.fromJson(it, PhotoResponse::class.java) } ?: return null
        // The data starts shown, not uploading and not sending, so the overlay can offer the
        // caption and the send button at once.
        return ILiveChatPhotoData(
            showPhotoView = true, isUploading = false, isSendingMessage = false, uploadedUrl = photo.mediaUrl,
            mediaType = photo.mediaType, mediaSize = photo.mediaSize, mediaName = photo.mediaName,
        )
    }

    /**
     * Storing null removes the key, so loadChat then returns null.
     */
    override suspend fun saveChat(chatData: ILiveChatData?) {
        prefs.edit().putString("live_chat_data", chatData?.let { gson.toJson(it) }).apply()
    }

    override suspend fun loadChat(): ILiveChatData? =
        prefs.getString("live_chat_data", null)?.let { gson.fromJson(it, ILiveChatData::class.java) }

    /**
     * Both feedback calls share one parser, and the as? cast gives null when the request fails and
     * also when the built item is not the kind this call expects.
     */
    override suspend fun fetchFeedbackQuestion(chatData: ILiveChatData, stage: Int): ILiveChatFeedbackAdditionalQuestion? =
        feedback("feedback/question", chatData, mapOf("chat_data" to chatData, "stage" to stage))
            as? ILiveChatFeedbackAdditionalQuestion

    override suspend fun submitFeedback(
        chatData: ILiveChatData, feedback: ILiveChatFeedbackAdditionalQuestion?,
    ): ILiveChatDataContainer? =
        feedback("feedback/submit", chatData, mapOf("chat_data" to chatData, "feedback" to feedback))
            as? ILiveChatDataContainer

    /**
     * chatData goes into the request body and is also handed to the mapper together with the
     * parsed reply.
     */
    private suspend fun feedback(path: String, chatData: ILiveChatData, body: Any): Any? =
        liveChat(path, body)?.let {
            ChatItemMapper().buildFeedbackItem(chatData, gson.fromJson(it, UserFeedbackResponse::class.java))
        }

    /**
     * The path is appended straight to the live-chat base URL, so that setting must end with a
     * slash, as the other paths assume.
     */
    private suspend fun liveChat(path: String, body: Any): String? =
        request(serverUrl(LIVE_CHAT_SERVER_URL) + path, gson.toJson(body).toByteArray())

    /** GET without a body, else POST; the answer's text on HTTP 200, else null. */
    private suspend fun request(url: String, body: ByteArray?): String? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Without a body, HttpURLConnection keeps its default GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Writing the body sends the request; use closes the output stream afterwards.
                connection.outputStream.use { it.write(body) }
            }
            // Any status other than 200, including other 2xx codes such as 201 or 204, gives null.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.bufferedReader().use { it.readText() }
            } else {
                null
            }
        } catch (e: IOException) {
            // Network errors give null, and so does a malformed address, since
            // MalformedURLException is an IOException.
            null
        }
    }

    /**
     * The three URL constants are preference keys and also the selectors serverUrl uses to choose
     * its fallback resource.
     */
    companion object {
        const val PREFS = "chat_settings"
        const val BOT_SERVER_URL = "bot_server_url"
        const val LIVE_CHAT_SERVER_URL = "live_chat_server_url"
        const val CHAT_SOCKET_URL = "chat_socket_url"
    }
}
