/*
 * Exercises the live chat flow end to end. Chats are started through the live chat service, and
 * the local server pushes events over the socket or through post(). The tests check the status
 * sequence, agent messages and the closing feedback prompt. Other tests parse an agent reply's
 * timestamp directly and run FormSubmitCoroutine through its success path and each refusal path.
 * State changes arrive asynchronously, so every check polls with waitFor, which idles the main
 * looper between attempts.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.chat.IImageItem
import ai.lanromex.openbot.model.pojos.internal.chat.ILiveChatStatusItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessagesItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMultipleOptionsItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormTextItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.CONNECTED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.DISCONNECTED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.IDLE
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.QUEUED
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.READY
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus.UNAVAILABLE
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatTeam
import android.content.Context
import android.net.ConnectivityManager
import app.chat.form.StandIn.app
import app.chat.form.StandIn.pointAppAtClosedPort
import app.chat.form.StandIn.post
import app.chat.form.StandIn.viewModel
import app.chat.form.StandIn.waitFor
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveChatTest {
    @Test
    fun socketEventsDriveTheLiveChat() = runBlocking<Unit> {
        val vm = viewModel()
        val service = vm.liveChatService()
        val user = vm.userRepository().getAnonymousId()
        // The socket is connected and confirmed before any chat starts, so the events that follow
        // each start call are received.
        vm.chatSocket.connect()
        waitFor { vm.chatSocket.connected() }
        // Only the team varies between calls. Null sends no team, and a name becomes a one-team
        // list whose code and name both equal it.
        suspend fun start(team: String?) = service.startChat(
            null, user, "bot", false, null, null, null, null, null, null, null, null, "en", null, null, null, null,
            null, null, null, team?.let { listOf(ILiveChatTeam(it, it, null, null, null)) }, null, null,
        )
        start(null)
        waitFor { vm.liveChatStatus == READY }
        // With no team chosen the status is READY, and the last item is a team picker. Each option
        // carries its team, whose code is the lowercase name.
        val teams = vm.chatItemsLiveData.value!!.last() as IMultipleOptionsItem
        assertEquals(listOf("Sales", "Support"), teams.options.map { it.text })
        assertEquals("sales", (teams.options[0].data as ILiveChatTeam).teamCode)

        start("support")
        // The "support" team reports UNAVAILABLE, and the view model drops its chat data.
        waitFor { vm.liveChatStatus == UNAVAILABLE }
        assertNull(vm.liveChatData)
        start("sales")
        waitFor { vm.liveChatStatus == CONNECTED }
        assertEquals("Ana", vm.liveChatData?.agentName)
        // loadChat suspends, so it runs in runBlocking inside the polling lambda. A matching agent
        // name shows the connected chat was also stored.
        waitFor { runBlocking { service.loadChat() }?.agentName == "Ana" }

        // The user_id routes the pushed message to this user. A text reply becomes a message item
        // flagged as coming from the live agent.
        post("agent/message", """{"user_id":"$user","response_type":"text","response":"How can I help?"}""")
        waitFor { (vm.chatItemsLiveData.value!!.last() as? IMessageItem)?.fromLiveAgent == true }
        // A media reply of image type becomes an image item.
        post("agent/message", """{"user_id":"$user","response_type":"media","response":{"media_url":"http://127.0.0.1/a.png","media_type":"image"}}""")
        waitFor { vm.chatItemsLiveData.value!!.last() is IImageItem }

        service.closeChat(vm.liveChatData!!)
        // Closing the chat eventually posts a feedback request. Its appearance marks the point
        // where the disconnect has been fully handled.
        waitFor { vm.feedbackLiveData.value != null }
        assertEquals(DISCONNECTED, vm.liveChatStatusLiveData.value)
        assertFalse(vm.chatSocket.connected())
        // The request offers ratings 1 to 3 and keeps the agent's chat data.
        assertEquals(setOf(1, 2, 3), vm.feedbackLiveData.value!!.ratings.keys)
        assertEquals("Ana", vm.feedbackLiveData.value!!.chatData.agentName)
        // Only these four statuses add status rows. QUEUED shows up between the "sales" start and
        // the connect, while READY appears only as the team picker.
        assertEquals(
            listOf(UNAVAILABLE, QUEUED, CONNECTED, DISCONNECTED),
            vm.chatItemsLiveData.value!!.filterIsInstance<ILiveChatStatusItem>().map { it.liveStatus },
        )
    }

    @Test
    fun agentMessageTimeKeepsItsMilliseconds() {
        val vm = viewModel()
        // The time has six fractional digits and a space separator.
        val reply = """{"response_type":"text","response":"Hi","response_time":"2024-01-02 03:04:05.123456"}"""
        AgentConnectResponseHandler(vm, reply, "agent_reply").process()
        waitFor { vm.chatItemsLiveData.value!!.isNotEmpty() }
        // The expected value keeps .123 as milliseconds and drops the last three digits. Reading
        // 123456 as milliseconds would shift the time by about two minutes. It equals the value
        // the mapper test expects for the same time written with a T separator.
        assertEquals(1704164645123L, vm.chatItemsLiveData.value!!.single().date!!.time)
    }

    /**
     * The item is added to the timeline before submitting. Every line is cast to a text field, so
     * a form with any other kind of line fails here.
     */
    private fun formItem(vm: ChatViewModel, form: ILiveChatForm): Pair<IMessagesItem, List<IFormTextItem>> {
        val item = vm.chatItemMapper.buildLiveChatForm(form) as IMessagesItem
        vm.addChatItems(listOf(item))
        return item to item.messages.map { it as IFormTextItem }
    }

    @Test
    fun formSubmitSendsTheFormAndStartsTheLiveChat() = runBlocking<Unit> {
        val vm = viewModel()
        val (item, fields) = formItem(vm, vm.liveChatService().fetchForm(null, null)!!)
        // The same instance is called twice, so it reads the current field values on each call.
        val submit = FormSubmitCoroutine(item, vm, 1080, 1920, false, null)
        submit()
        // Submitting with the fields still empty is refused with a validation message.
        waitFor { vm.messageLiveData.value == "Value required" }
        fields[0].value = "Al"
        fields[1].value = "al@example.com"
        submit()
        waitFor { vm.liveChatStatus == READY }
        // A successful submit disables the form and clears the loading flag.
        assertFalse(item.isEnabled)
        assertFalse(vm.isFormLoading)
        // Disconnects the socket used by the live chat, which this test opened through the submit.
        vm.chatSocket.disconnect()
    }

    @Test
    fun formSubmitIsRefused() = runBlocking<Unit> {
        val vm = viewModel()
        // A form with a single email field.
        val email = Gson().fromJson("""{"input_type":"email_id","display_field":["Email"]}""", ILiveChatForm::class.java)
        val (item, fields) = formItem(vm, email)
        fields[0].value = "not an address"
        // An invalid address is refused before any loading starts.
        FormSubmitCoroutine(item, vm, 1080, 1920, false, null)()
        assertFalse(vm.isFormLoading)

        fields[0].value = "al@example.com"
        vm.isFormLoading = true
        // While a submit is already in progress, a new one is refused and the flag stays set.
        FormSubmitCoroutine(item, vm, 1080, 1920, false, null)()
        assertTrue(vm.isFormLoading)

        // Clears the flag so the next case reaches the network check.
        vm.updateFormSubmitting(false)
        val connectivity = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network the submit is refused. The saved network info is put back right
        // after, so the last case and later tests are online.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        FormSubmitCoroutine(item, vm, 1080, 1920, false, null)()
        assertFalse(vm.isFormLoading)
        shadowOf(connectivity).setActiveNetworkInfo(online)

        pointAppAtClosedPort()
        FormSubmitCoroutine(item, vm, 1080, 1920, false, null)()
        // A refused connection hides the loader, re-enables the form, leaves the status IDLE and
        // clears the loading flag.
        waitFor { vm.loaderLiveData.value == false }
        assertTrue(item.isEnabled)
        assertEquals(IDLE, vm.liveChatStatus)
        assertFalse(vm.isFormLoading)
    }
}
