/*
 * Tests the chat view model's background jobs and the repository provider against local servers
 * set up by the StandIn helpers. Each test builds a ChatViewModel with viewModel(), which first
 * writes the server addresses into shared preferences. It then runs a job and reads the timeline
 * through items() or texts(). Failure cases call pointAppAtClosedPort, which rewrites the same
 * preferences to a port where nothing listens, so later calls are refused. The expected texts are
 * the replies the local server returns for these inputs.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.botsettings.IBotChatWindowConfig
import ai.lanromex.openbot.model.pojos.internal.chat.IChatConflictChildItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessagesItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMultipleOptionsItem
import ai.lanromex.openbot.model.pojos.internal.chat.IPendingFlow
import ai.lanromex.openbot.model.pojos.internal.chat.IPendingMessageItem
import ai.lanromex.openbot.model.pojos.internal.faqautocomplete.IFaqAutoCompleteItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackRequest
import app.chat.form.StandIn.app
import app.chat.form.StandIn.pointAppAtClosedPort
import app.chat.form.StandIn.viewModel
import app.chat.form.StandIn.waitFor
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * waitFor { true } idles the main looper once, so updates the job posted are delivered before
     * the value is read. A null value reads as an empty list.
     */
    private fun ChatViewModel.items(): List<IChatItem> {
        waitFor { true }
        return chatItemsLiveData.value.orEmpty()
    }

    /**
     * Flattens the timeline to its visible strings: one response per message item, every line of a
     * messages item, and each option label. Any other item type adds nothing, so images or status
     * rows never show up in these assertions.
     */
    private fun ChatViewModel.texts() = items().flatMap {
        when (it) {
            is IMessageItem -> listOf(it.response)
            is IMessagesItem -> it.messages
            is IMultipleOptionsItem -> it.options.map { option -> option.text }
            else -> emptyList()
        }
    }

    /**
     * Its last value is the same "welcome" id that the start job receives below.
     */
    private val config = IBotChatWindowConfig("bot_1", "int_1", "Android", false, "en", "welcome")

    @Test
    fun quickJourneyShowsTheJourneyOrAFailureMessage() = runBlocking<Unit> {
        val vm = viewModel()
        // One journey reply gives three texts: a prompt plus two option labels. That is two items,
        // a message and an options item, which the failure check below counts.
        QuickJourneySendJob(vm, "quick").run()
        assertEquals(listOf("Pick a topic", "Opening hours", "Prices"), vm.texts())
        assertEquals(false, vm.sendingLiveData.value)

        // After this, the same view model's calls are refused. The job adds nothing, so the count
        // stays at the two items from the first run, and only the "Failed to send" message is
        // posted.
        pointAppAtClosedPort()
        QuickJourneySendJob(vm, "quick").run()
        waitFor { vm.messageLiveData.value == "Failed to send" }
        assertEquals(2, vm.items().size)
    }

    @Test
    fun startJourneyRefreshesPendingItemsFirst() = runBlocking<Unit> {
        val vm = viewModel()
        vm.chatWindowConfig = config
        vm.pendingJourneyId = "welcome"
        ChatWindowStartJob(vm, "welcome", config).run()
        assertEquals(listOf("Hello there"), vm.texts())
        // Running the journey consumes the pending journey id.
        assertNull(vm.pendingJourneyId)

        vm.sendMessage("text", "hello", "hello", false, "text")
        // Marks a second question as failed so that an item is pending when the window starts
        // again.
        vm.markFailed(vm.createQuestionItem("lost", false)?.uuid, IPendingMessageItem("text", "lost", "lost", false, "text"))
        ChatWindowStartJob(vm, "welcome", config).run()
        // The timeline is the history (the pending question is not in it), then the journey's reply.
        val texts = vm.texts()
        assertEquals(listOf("welcome", "Hello there", "hello", "Hi, how can I help?", "Hello there"), texts)
        // The restart also empties the pending list, so the "lost" question is neither shown nor
        // kept for replay.
        assertTrue(vm.pendingItems.isEmpty())
    }

    @Test
    fun conflictChoiceSendsTheFaqOrKeepsTheQuestionPending() = runBlocking<Unit> {
        val vm = viewModel()
        val child = IChatConflictChildItem("When are you open", "faq_hours", "quick")
        ChatConflictSendJob(vm, child).run()
        assertEquals(listOf("When are you open", "We are open from 9 to 5"), vm.texts())
        // The first item is the user's chosen question, not a bot item. The answer follows it.
        assertFalse(vm.items().first().isBotItem)

        pointAppAtClosedPort()
        ChatConflictSendJob(vm, child).run()
        // On refusal, the same child instance is stored as the pending data, so a later replay
        // resends exactly this choice.
        assertSame(child, vm.pendingItems.single().pendingData)
    }

    @Test
    fun faqAutoCompleteChoiceSendsTheFaq() = runBlocking<Unit> {
        val vm = viewModel()
        FaqAutoCompleteSendJob(vm, IFaqAutoCompleteItem("What does it cost", "faq_prices", "quick")).run()
        assertEquals(listOf("What does it cost", "Plans start at 10 a month"), vm.texts())
        // A successful send leaves nothing pending.
        assertTrue(vm.pendingItems.isEmpty())
    }

    @Test
    fun pendingMessagesAndFlowsAreReplayed() = runBlocking<Unit> {
        val vm = viewModel()
        val message = vm.createQuestionItem("hello", false) as IMessageItem
        // A failed plain message. On this first replay the server is reachable, so it is sent and
        // its reply is added.
        vm.markFailed(message.uuid, IPendingMessageItem("text", "hello", "hello", false, "text"))
        PendingDataHandler(vm, message).run()
        val flow = vm.createQuestionItem("hours", false) as IMessageItem
        vm.markFailed(flow.uuid, IPendingFlow(null, "in_quick", "int_1", "quick", "text", "msg_quick", 1, "text", "hours", "hours", false, "en"))
        pointAppAtClosedPort()
        // With calls refused, the replay fails and the flow item stays as the only pending item.
        PendingDataHandler(vm, flow).run()
        assertEquals(listOf(flow), vm.pendingItems)

        // Restores the working addresses. The same view model then succeeds, because the
        // repository is built fresh from preferences on each call, as the last test shows.
        StandIn.pointAppAtStandIn()
        PendingDataHandler(vm, flow).run()
        assertTrue(vm.pendingItems.isEmpty())
        // Each replayed question keeps its place and gets its reply after it. Failed attempts
        // leave no extra items.
        assertEquals(listOf("hello", "Hi, how can I help?", "hours", "Open every day from 9 to 5"), vm.texts())
    }

    @Test
    fun feedbackAsksTheFollowUpThenShowsTheClosingItems() = runBlocking<Unit> {
        val vm = viewModel()
        val data = ILiveChatData(userId = vm.userRepository().getAnonymousId())
        val request = ILiveChatFeedbackRequest("How did we do?", hashMapOf(), data, selectedIndex = 3)
        vm.feedbackLiveData.value = request
        // A rating of index 3 makes the server ask a follow-up question. The job writes it into
        // the same request object and clears its loading flag.
        LiveChatFeedbackSubmitJob(vm, request, data).run()
        waitFor { vm.feedbackLiveData.value?.loading == false }
        assertEquals("What did you like most?", request.additionalQuestion?.question)

        // Seeds an unrelated item to show that the closing items replace the timeline instead of
        // being appended.
        vm.setItems(listOf(IMessageItem(response = "before")))
        // Submitted again, the request now carries the follow-up, so the chat closes. The timeline
        // becomes the thank-you item and the feedback prompt is cleared.
        LiveChatFeedbackSubmitJob(vm, request, data).run()
        assertEquals(listOf("Thank you for your feedback"), vm.texts())
        assertNull(vm.feedbackLiveData.value)

        pointAppAtClosedPort()
        val failed = ILiveChatFeedbackRequest("How did we do?", hashMapOf(), data, selectedIndex = 1)
        vm.feedbackLiveData.value = failed
        LiveChatFeedbackSubmitJob(vm, failed, data).run()
        waitFor { vm.messageLiveData.value == "Failed to submit feedback" }
        assertFalse(failed.loading)
        // A refused submit resets loading and leaves no follow-up on the request, so the prompt
        // can be retried.
        assertNull(failed.additionalQuestion)
    }

    @Test
    fun repositoryIsNewEachCallWithItsStateInPreferences() = runBlocking<Unit> {
        StandIn.pointAppAtStandIn()
        // Each call of the provider builds a new repository. Shared state lives in preferences, so
        // the two instances see each other's writes.
        val provider = ChatRepositoryProvider(app())
        val first = provider()
        val second = provider()
        assertNotSame(first, second)
        assertEquals(first.getAnonymousId(), second.getAnonymousId())
        val conversation = first.getConversationId()
        // A refresh through one instance changes the conversation id the other one reads.
        second.refreshConversation()
        assertNotEquals(conversation, first.getConversationId())

        val data = ILiveChatData(userId = "u1", agentName = "Ana")
        first.saveChat(data)
        // Chat data saved by one instance loads back as an equal value through the other.
        assertEquals(data, second.loadChat())
        assertEquals("default_form", first.fetchForm("u1", null)?.inputType)
        assertTrue(first.updateChat(data, "a@b.co", "Al", null, null, null, null, null, null, null, "en", null, null))
        assertTrue(first.submitProfile(null, "u1", "Al", "Bo", "a@b.co", null))
        assertTrue(first.sendMessage(null, "hi", "u1", "text", "Al"))
        val file = File(app().cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uploaded = first.uploadPhoto("chat_1", file, "u1")!!
        // The returned URL serves back exactly the three bytes written to the file.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(uploaded.uploadedUrl).readBytes())
        StandIn.pointAppAtClosedPort()
        // Once calls are refused, sendMessage returns false instead of throwing.
        assertFalse(second.sendMessage(null, "hi", "u1", "text", "Al"))
    }
}
