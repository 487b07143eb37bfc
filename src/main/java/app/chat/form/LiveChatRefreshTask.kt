package app.chat.form

/** Stores the current live chat on the device after a status change. */
class LiveChatRefreshTask(private val viewModel: ChatViewModel) {
    suspend fun run() {
        viewModel.liveChatService().saveChat(viewModel.liveChatData)
    }
}
