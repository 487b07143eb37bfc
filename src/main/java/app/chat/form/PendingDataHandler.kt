/*
 * Sends the deferred payload held by a chat message and clears its pending marker once the send
 * succeeds. run() checks the payload's type and routes it to the matching ChatViewModel send call,
 * either a pending message, a pending flow or an FAQ question. The view model's loading flag wraps
 * the whole attempt.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.chat.IChatConflictChildItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IPendingFlow
import ai.lanromex.openbot.model.pojos.internal.chat.IPendingMessageItem
import ai.lanromex.openbot.model.pojos.internal.faqautocomplete.IFaqAutoCompleteItem

internal class PendingDataHandler(private val viewModel: ChatViewModel, private val message: Any?) {
    /**
     * A message that is not an IMessageItem sends nothing, but loading is still switched on and
     * then off.
     */
    suspend fun run() {
        try {
            // Because the catch below swallows every exception, setLoading(false) at the end
            // always runs after this.
            viewModel.setLoading(true)
            if (message is IMessageItem) {
                var messageSent = false
                val pendingData: Any? = message.pendingData
                // Payload types other than these four leave messageSent false, so the item stays
                // pending.
                when (pendingData) {
                    is IPendingMessageItem -> {
                        messageSent = viewModel.sendPendingMessage(
                            pendingData.channelName,
                            pendingData.message,
                            pendingData.fieldText,
                            pendingData.isFromProcessTree,
                            pendingData.queryType,
                        )
                    }
                    is IPendingFlow -> {
                        messageSent = viewModel.sendPendingFlow(
                            pendingData.dynamicSelectedField,
                            pendingData.inputId,
                            pendingData.intId,
                            pendingData.journeyId,
                            pendingData.messageType,
                            pendingData.msgId,
                            pendingData.nodeId,
                            pendingData.queryType,
                            pendingData.selectedField,
                            pendingData.userInput,
                            pendingData.languageSelection,
                            pendingData.languageCode,
                        )
                    }
                    is IChatConflictChildItem -> {
                        // Conflict children and autocomplete items both carry faqId, journeyId and
                        // question, so both go through the same FAQ send.
                        messageSent = viewModel.sendFaqQuestion(
                            pendingData.faqId,
                            pendingData.journeyId,
                            pendingData.question,
                        )
                    }
                    is IFaqAutoCompleteItem -> {
                        messageSent = viewModel.sendFaqQuestion(
                            pendingData.faqId,
                            pendingData.journeyId,
                            pendingData.question,
                        )
                    }
                }
                // The pending entry is removed only when the view model reports the send
                // succeeded; a failed send keeps it in place.
                if (messageSent) {
                    viewModel.removePendingItem(message.uuid, null)
                }
            }
        } catch (e: Exception) {
        }
        viewModel.setLoading(false)
    }
}
