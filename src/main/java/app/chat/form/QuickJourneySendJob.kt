/*
 * Sends a quick_journey button message for a journey id, between setSending(true) and
 * setSending(false).
 */
package app.chat.form

import android.app.Application

import ai.lanromex.openbot.R

import j.showMessage

class QuickJourneySendJob(
    private val viewModel: ChatViewModel,
    private val journeyId: String
) {
    suspend fun run() {
        try {
            viewModel.setSending(true)
            // A false result shows the failed_to_send string, while an exception only resets the
            // sending flag and shows no message.
            if (!viewModel.sendMessage(
                    "quick_journey",
                    journeyId,
                    journeyId,
                    true,
                    "button"
                )
            ) viewModel.showMessage(viewModel.getApplication<Application>().resources
                .getString(R.string.failed_to_send)
            )
            viewModel.setSending(false)
        } catch (e: Exception) {
            viewModel.setSending(false)
        }
    }
}
