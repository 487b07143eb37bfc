/*
 * Submits live chat feedback in one of two steps, chosen by the request. When an additional
 * question is present, its answer goes to submitFeedback, and the non-empty items of a returned
 * data container are passed to setItems. Otherwise fetchFeedbackQuestion is asked for a follow-up
 * question for the selected index, with 0 when the request is null. Any other response shows the
 * failed_to_submit_feedback string.
 */
package app.chat.form

import android.app.Application

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackAdditionalQuestion
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackRequest

import j.showMessage

class LiveChatFeedbackSubmitJob(
    private val viewModel: ChatViewModel,
    private val request: ILiveChatFeedbackRequest?,
    private val data: ILiveChatData
) {
    suspend fun run() {
        // Update feedback
        viewModel.feedbackLiveData.postValue(viewModel.feedbackLiveData.value?.apply {
            loading = true
        })
        // Get service
        val chatService = viewModel.liveChatService()
        // Submit the answer to the additional question if one was asked
        if (request?.additionalQuestion != null) {
            when (val response =
                chatService.submitFeedback(data, request.additionalQuestion)) {
                is ILiveChatDataContainer -> {
                    // Update
                    response.items?.apply {
                        // Empty or null item lists skip setItems.
                        if (this.isNotEmpty()) viewModel.setItems(this)
                    }
                    // Success clears the feedback state to null and returns early, skipping the
                    // loading reset below.
                    viewModel.feedbackLiveData.postValue(null)
                    return
                }
                else -> viewModel.showMessage(viewModel.getApplication<Application>().resources
                    .getString(R.string.failed_to_submit_feedback)
                )
            }
        } else when (val response =
            chatService.fetchFeedbackQuestion(
                data,
                request?.selectedIndex ?: 0
            )) {
            is ILiveChatFeedbackAdditionalQuestion -> {
                // Show the follow-up question
                viewModel.feedbackLiveData.postValue(viewModel.feedbackLiveData.value?.apply {
                    additionalQuestion = response
                })
            }
            else -> viewModel.showMessage(viewModel.getApplication<Application>().resources
                .getString(R.string.failed_to_submit_feedback)
            )
        }
        // Reached after a fetched follow-up question or after either failure message; a null
        // current value posts null here.
        viewModel.feedbackLiveData.postValue(viewModel.feedbackLiveData.value?.apply {
            loading = false
        })
    }
}
