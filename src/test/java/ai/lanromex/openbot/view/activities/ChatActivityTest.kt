package ai.lanromex.openbot.view.activities

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import android.view.View
import android.widget.EditText
import app.chat.form.StandIn
import app.chat.form.StandIn.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.binding.ChatDrawerBinding

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    @Test
    fun chatScreenRunsTheStartJourneyAndSendsPhotos() {
        StandIn.pointAppAtStandIn()
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val binding = activity.binding
        // Reflection over the binding's public fields fails with the name of the first field left
        // null.
        ChatDrawerBinding::class.java.fields.forEach { assertNotNull(it.name, it.get(binding)) }
        assertEquals("OpenBot", binding.chatTitle.text.toString())
        val vm = activity.viewModel
        waitFor { vm.chatItemsLiveData.value.orEmpty().any { (it as? IMessageItem)?.response == "Hello there" } }

        val file = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The upload blocks the test thread while it goes through the repository, and its result
        // is set directly as the overlay's data.
        vm.photoLiveData.value = runBlocking {
            vm.liveChatService().uploadPhoto("chat_1", file, vm.userRepository().getAnonymousId())
        }
        val overlay = binding.uploadPhotoOverlay
        waitFor { overlay.visibility == View.VISIBLE }
        overlay.findViewById<EditText>(R.id.etMessage).setText("my photo")
        overlay.findViewById<View>(R.id.ibSend).performClick()
        // The overlay closes only after the send has gone through the view model, so this waits
        // for that round trip.
        waitFor { overlay.visibility == View.GONE }
        assertEquals("", overlay.findViewById<EditText>(R.id.etMessage).text.toString())
    }
}
