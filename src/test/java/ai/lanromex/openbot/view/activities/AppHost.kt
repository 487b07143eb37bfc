package ai.lanromex.openbot.view.activities

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessagesItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMultipleOptionsItem
import android.net.Uri
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.StandInServer

/**
 * Starts the app in its host here (README: mvn -B test -Dtest=AppHost): the stand-in servers on the
 * ports of the settings, then the chat screen, printing what it shows for a while.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    /**
     * Each known item type prints its own text; any other type prints only its class name.
     */
    private fun describe(item: IChatItem): String = item.javaClass.simpleName + ": " + when (item) {
        is IMessageItem -> item.response
        is IMessagesItem -> item.messages.joinToString(" | ")
        is IMultipleOptionsItem -> item.options.joinToString(" | ") { it.text }
        else -> ""
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The ports come from the string resources alone; stored preference values, which
        // serverUrl prefers, are not read here.
        val server = StandInServer.start(
            Uri.parse(app.getString(R.string.bot_server_url)).port,
            Uri.parse(app.getString(R.string.chat_socket_url)).port,
        )
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        println("Chat title: " + activity.binding.chatTitle.text)
        var shown = 0
        // shown counts the items already printed, so each post prints only the newer ones; if a
        // post brings a shorter list, nothing prints and the count resets to the new size.
        activity.viewModel.chatItemsLiveData.observe(activity) { items ->
            items.drop(shown).forEach { println("Timeline: " + describe(it)) }
            shown = items.size
        }
        // The main looper is idled every 50 ms, so posted LiveData values and UI work run while
        // the background requests finish.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        server.stop()
    }
}
