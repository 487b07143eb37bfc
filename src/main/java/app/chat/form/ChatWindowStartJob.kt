/*
 * Starts a chat-window journey by sending a quick_journey message that carries the journey id
 * twice, between setSending(true) and setSending(false). Only a true result clears the pending
 * journey id and data.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.botsettings.IBotChatWindowConfig

class ChatWindowStartJob(
    private val viewModel: ChatViewModel,
    private val journeyId: String,
    private val config: IBotChatWindowConfig
) {
    suspend fun run() {
        try {
            viewModel.setSending(true)
            // Non-empty pendingItems trigger refreshChat(true, null) before sending.
            if (!viewModel.pendingItems.isNullOrEmpty()) viewModel.refreshChat(true, null)
            // Decide what type of input is
            var type = "button"
            // Speech-enabled configs send type voice instead of button.
            if (config.enableSpeech) type = "voice"
            // Send
            if (viewModel.sendMessage(
                    "quick_journey",
                    journeyId,
                    journeyId,
                    true,
                    type
                )
            ) {
                // Reset
                viewModel.pendingJourneyId = null
                viewModel.pendingJourneyData = null
            }
            viewModel.setSending(false)
        } catch (e: Exception) {
            viewModel.setSending(false)
        }
    }
}
