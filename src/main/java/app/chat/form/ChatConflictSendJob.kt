/*
 * Sends a conflict entry's question with its faq and journey ids through sendFaq, between
 * setSending(true) and setSending(false).
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.chat.IChatConflictChildItem

class ChatConflictSendJob(
    private val viewModel: ChatViewModel,
    private val conflictItem: IChatConflictChildItem
) {
    suspend fun run() {
        // Created before the try so that both the false-result and exception paths can hand its
        // uuid, or null, to markFailed.
        val userItem = viewModel.createQuestionItem(conflictItem.question, false)
        try {
            viewModel.setSending(true)
            if (!viewModel.sendFaq(conflictItem.faqId, conflictItem.journeyId, conflictItem.question))
                viewModel.markFailed(userItem?.uuid, conflictItem)
            viewModel.setSending(false)
        } catch (e: Exception) {
            viewModel.markFailed(userItem?.uuid, conflictItem)
            viewModel.setSending(false)
        }
    }
}
