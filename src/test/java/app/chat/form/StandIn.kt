package app.chat.form

import android.app.Application
import android.content.Context
import android.os.Looper
import c.ChatRepository
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.StandInServer

/** Starts the stand-in servers once and points the app's server settings at them. */
object StandIn {
    val server: StandInServer by lazy { StandInServer.start(0, 0) }

    fun app(): Application = RuntimeEnvironment.getApplication()

    fun pointAppAtStandIn(httpPort: Int = server.httpPort()) {
        app().getSharedPreferences(ChatRepository.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ChatRepository.BOT_SERVER_URL, "http://127.0.0.1:$httpPort/")
            .putString(ChatRepository.LIVE_CHAT_SERVER_URL, "http://127.0.0.1:$httpPort/livechat/")
            .putString(ChatRepository.CHAT_SOCKET_URL, "http://127.0.0.1:${server.socketPort()}")
            .commit()
    }

    /** Settings that point at a port where nothing listens: every call is refused. */
    fun pointAppAtClosedPort() = pointAppAtStandIn(java.net.ServerSocket(0).use { it.localPort })

    fun viewModel(): ChatViewModel {
        pointAppAtStandIn()
        return ChatViewModel(app())
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }

    fun post(path: String, json: String): Int {
        val connection = URL("http://127.0.0.1:${server.httpPort()}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.responseCode
    }
}
