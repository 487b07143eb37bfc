/*
 * Creates a question item for an autocomplete suggestion, then calls sendFaq with its faq id,
 * journey id and text between setSending(true) and setSending(false).
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.faqautocomplete.IFaqAutoCompleteItem

class FaqAutoCompleteSendJob(
    private val viewModel: ChatViewModel,
    private val faqItem: IFaqAutoCompleteItem
) {
    suspend fun run() {
        val userItem = viewModel.createQuestionItem(faqItem.question, false)
        try {
            viewModel.setSending(true)
            // A false result fails the item the same way an exception does.
            if (!viewModel.sendFaq(faqItem.faqId, faqItem.journeyId, faqItem.question))
                viewModel.markFailed(userItem?.uuid, faqItem)
            viewModel.setSending(false)
        } catch (e: Exception) {
            // Marks the question failed and clears the sending state when any exception escapes
            // the send.
            viewModel.markFailed(userItem?.uuid, faqItem)
            viewModel.setSending(false)
        }
    }
}
