/*
 * Holds the state of a media attachment in live chat, from showing its view through uploading and
 * sending.
 */
package ai.lanromex.openbot.model.pojos.internal.livechat

data class ILiveChatPhotoData(
    val showPhotoView: Boolean,
    val isUploading: Boolean,
    var isSendingMessage: Boolean,
    val uploadedUrl: String? = null,
    val mediaType : String? = null,
    val mediaThumbnail: String? = null,
    var mediaText: String? = null,
    val mediaSize: String? = null,
    val mediaName: String? = null,
    val clearMessage: Boolean = false
)
