/*
 * Marks the current photo state as sending, then calls sendPhoto with type media; a true result
 * posts a fresh photo state with clearMessage set.
 */
package app.chat.form

import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData

class LiveChatPhotoSendJob(
    private val viewModel: ChatViewModel,
    private val photoData: ILiveChatPhotoData
) {
    suspend fun run() {
        viewModel.photoLiveData.postValue(viewModel.photoLiveData.value?.apply {
            isSendingMessage = true
        })
        if (viewModel.sendPhoto(photoData, "media")) {
            viewModel.photoLiveData.postValue(ILiveChatPhotoData(false, false, false, clearMessage = true))
        }
    }
}
