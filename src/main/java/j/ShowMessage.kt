package j

import app.chat.form.ChatViewModel

/** Shows a short message on the chat screen. */
fun ChatViewModel.showMessage(message: String) {
    messageLiveData.postValue(message)
}
