/*
 * Inflates the drawer layout and binds its views by hand. It then gets a ChatViewModel and fills
 * its config from string and boolean resources. LiveData observers drive the photo overlay and
 * toast messages, and the start-journey job launches only on first creation. Photo sends and the
 * journey start run in viewModelScope, so they follow the view model's lifetime, not the
 * activity's.
 */
package ai.lanromex.openbot.view.activities

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.botsettings.IBotChatWindowConfig
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import app.chat.form.ChatViewModel
import app.chat.form.ChatWindowStartJob
import app.chat.form.LiveChatPhotoSendJob
import kotlinx.coroutines.launch
import ui.binding.ChatDrawerBinding

/** The chat screen: the timeline's view model, the photo overlay and the start journey. */
class ChatActivity : AppCompatActivity() {
    lateinit var binding: ChatDrawerBinding
    lateinit var viewModel: ChatViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_drawer)
        // bind must run after setContentView, because it looks the views up under R.id.chatDrawer.
        binding = bind(findViewById(R.id.chatDrawer))
        binding.chatTitle.text = getString(R.string.app_name)
        // ViewModelProvider returns the same instance across configuration changes, so state held
        // there survives rotation.
        viewModel = ViewModelProvider(this)[ChatViewModel::class.java]
        val config = IBotChatWindowConfig(
            botId = getString(R.string.bot_id),
            intId = getString(R.string.int_id),
            intName = getString(R.string.int_name),
            enableSpeech = resources.getBoolean(R.bool.enable_speech),
            languageCode = getString(R.string.language_code),
            startJourney = getString(R.string.start_journey),
        )
        viewModel.chatWindowConfig = config
        // Ignores clicks on views whose tag is not an ILiveChatPhotoData; otherwise it copies the
        // overlay's message into mediaText before sending.
        val sendPhoto = View.OnClickListener { view ->
            (view.tag as? ILiveChatPhotoData)?.let { data ->
                data.mediaText = binding.uploadPhotoOverlay.getMessage()
                viewModel.viewModelScope.launch { LiveChatPhotoSendJob(viewModel, data).run() }
            }
        }
        viewModel.photoLiveData.observe(this) { binding.uploadPhotoOverlay.bind(it, sendPhoto) }
        viewModel.messageLiveData.observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        // Skipped when restoring saved state, so a rotation does not launch the start journey a
        // second time.
        if (savedInstanceState == null) {
            // A null or blank start journey id launches nothing; otherwise pendingJourneyId is set
            // before the job starts.
            config.startJourney?.takeIf { it.isNotBlank() }?.let { journeyId ->
                viewModel.pendingJourneyId = journeyId
                viewModel.viewModelScope.launch { ChatWindowStartJob(viewModel, journeyId, config).run() }
            }
        }
    }

    private fun bind(root: DrawerLayout): ChatDrawerBinding {
        // Throws NullPointerException naming the missing id; T is inferred from each
        // ChatDrawerBinding parameter.
        fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
        // The arguments are positional and must follow ChatDrawerBinding's constructor order; root
        // fills both the first and the sixth slot.
        return ChatDrawerBinding(
            root, find(R.id.avatar), find(R.id.bottomToolbar), find(R.id.btnEnd),
            find(R.id.bottomToolbarPhotoOverlayInner), root, find(R.id.chatPanel), find(R.id.chatTitle),
            find(R.id.editQuery), find(R.id.emailIcon), find(R.id.imageView), find(R.id.greeting),
            find(R.id.navigationView), find(R.id.noResultView), find(R.id.rvChatContainer),
            find(R.id.bottomToolbarPhotoOverlay), find(R.id.statusBar), find(R.id.toolbar),
            find(R.id.uploadPhotoOverlay), find(R.id.userFeedbackView), find(R.id.vwAutoCompleteFaq),
            find(R.id.vwGreetingMessage), find(R.id.vwNetworkStatusStrip),
        )
    }
}
