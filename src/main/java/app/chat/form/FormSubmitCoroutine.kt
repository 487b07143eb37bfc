/*
 * Validates a chat form message the user has filled in and, if it passes, submits it to live chat
 * with the conversation, user and device details. The class holds one message plus screen size,
 * orientation and an optional location, and invoke runs once per submit. Control goes through type
 * checks, field checks, two view-model gates, building formData, sending, refreshing the
 * conversation and marking the message submitted. Submitting state on the view model is set part
 * way through and reset on each later exit, including failures.
 */
package app.chat.form

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.chat.IMessagesItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormTextItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import ai.lanromex.openbot.model.pojos.internal.location.ILocation
import android.app.Application
import android.os.Build
import util.isValidEmail
import util.showError

class FormSubmitCoroutine(
    private val messageItem: IMessagesItem,
    private val chatViewModel: ChatViewModel,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val isLandscape: Boolean,
    private val location: ILocation?
) {
    suspend operator fun invoke() {
        try {
            val form = messageItem.livechatForm as? ILiveChatForm
            // A non-form message or one without a live-chat form ends silently, without an error
            // message.
            if (messageItem.messageStyle != IMessagesItem.IMessagesStyle.FORM || form == null) {
                return
            }

            // Only these four input types continue; any other type returns without showing
            // anything.
            when (form.inputType) {
                "id", "phone_number", "email_id", "default_form" -> {}
                else -> return
            }

            val inputs = messageItem.messages
            // This early return also guarantees that the later inputs.first() calls cannot throw.
            if (inputs.isEmpty()) {
                return
            }

            // Every field must be filled in; e-mail forms also need a valid address
            for (item in inputs) {
                val value = (item as? IFormTextItem)?.value
                if (value.isNullOrBlank()) {
                    showError(chatViewModel, chatViewModel.getApplication<Application>().getString(R.string.value_required))
                    return
                }
                // Only e-mail forms check the format, so "id" and "phone_number" values pass once
                // they are non-blank.
                when (form.inputType) {
                    "email_id" -> if (!isValidEmail(value)) {
                        showError(chatViewModel, chatViewModel.getApplication<Application>().getString(R.string.invalid_email))
                        return
                    }
                }
            }

            // Refusal here returns before the loading flag and loader are set, so there is nothing
            // to reset.
            if (!chatViewModel.canSubmitForm()) return
            chatViewModel.isFormLoading = true
            chatViewModel.toggleLoader(true, null)

            // The loading state is already set at this point, so a refusal must call
            // updateFormSubmitting(false) before returning.
            if (!chatViewModel.isFormSubmissionAllowed()) {
                chatViewModel.updateFormSubmitting(false)
                return
            }

            // Default forms send every labelled field, the others only the first value as the user name
            val formData = HashMap<String, String?>()
            if (form.inputType == "default_form") {
                for (input in inputs) {
                    val textItem = input as? IFormTextItem ?: continue
                    // Items without a label are skipped, and a repeated label keeps the last
                    // value: fields "Name"="A" then "Name"="B" send Name=B.
                    formData[textItem.label ?: continue] = textItem.value
                }
            } else {
                // Only the first input is sent, even when the form has more fields.
                formData["user_name"] = (inputs.first() as? IFormTextItem)?.value
            }

            chatViewModel.liveChatRepository().sendFormToLiveChat(
                botId = chatViewModel.chatWindowConfig?.botId,
                channel = "bot",
                formTitle = form.displayOutput,
                isSentLater = false,
                formData = formData,
                conversationId = chatViewModel.conversationRepository().getConversationId(),
                anonymousId = chatViewModel.userRepository().getAnonymousId(),
                integrateId = form.settingId,
                chatUiId = chatViewModel.userRepository().getChatUiId(),
                intId = chatViewModel.chatWindowConfig?.intId,
                intName = chatViewModel.chatWindowConfig?.intName,
                platform = "Android",
                osVer = Build.VERSION.SDK_INT.toString(),
                screenWidth = screenWidth,
                screenHeight = screenHeight,
                orientation = if (isLandscape) "landscape" else "portrait",
                userId = (inputs.first() as? IFormTextItem)?.value,
                null,
                null,
                null,
                null,
                location,
                null
            )

            // Refreshing the conversation and marking the message submitted happen only after the
            // send returns without throwing.
            chatViewModel.conversationRepository().refreshConversation()

            chatViewModel.onFormSubmitted(messageItem.uuid, chatViewModel.liveChatSettings)
            chatViewModel.updateFormSubmitting(false)

        } catch (_: Exception) {
            // Any exception from the checks, repositories or send ends here: the failure is shown,
            // the submitting state is cleared and nothing is rethrown, so the form never stays
            // stuck mid-submit.
            showError(chatViewModel, chatViewModel.getApplication<Application>().getString(R.string.failed_to_send))
            chatViewModel.updateFormSubmitting(false)
        }
    }
}
