/*
 * A FrameLayout overlay that previews a photo next to a message field and send button. Every
 * constructor inflates the layout and builds an InputBarBinding, so the child views exist before
 * bind() runs. Each bind() call applies one ILiveChatPhotoData state: it loads the image, sets the
 * loading and sending indicators, may clear the text, and shows or hides the whole overlay.
 * getMessage() then reads what the user typed.
 */
package ai.lanromex.openbot.view.customviews

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import ui.binding.InputBarBinding
import com.bumptech.glide.Glide

class UploadPhotoOverlayView : FrameLayout {
    /**
     * Set only by inflateViews, which throws if a child is missing, so it is non-null after any
     * constructor returns.
     */
    @JvmField
    var binding: InputBarBinding? = null

    constructor(context: Context) : super(context) { inflateViews(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { inflateViews(context) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) { inflateViews(context) }

    /**
     * The data is stored as the send button's tag, so the listener can read it from the clicked
     * view.
     */
    fun bind(data: ILiveChatPhotoData?, onClickListener: OnClickListener) {
        val uploadedPhotoUrl = data?.uploadedUrl
        // When there is no URL, Glide is not called and the previous image stays in the view.
        uploadedPhotoUrl?.let { url ->
            binding?.photoImage?.let { imageView ->
                Glide
                    .with(context)
                    .load(url)
                    .placeholder(ContextCompat.getDrawable(context, R.color.image_loader_bg))
                    .into(imageView)
            }
        }
        binding?.sendButton?.also {
            it.tag = data
            it.setOnClickListener(onClickListener)
        }

        // With null data every flag reads false: no spinner, send button visible, sending bar
        // hidden, and the overlay set to GONE.
        setIsLoading(data?.isUploading == true)
        binding?.sendButton?.visibility = if (data?.isSendingMessage == true) GONE else VISIBLE
        binding?.sendingBar?.visibility = if (data?.isSendingMessage == true) VISIBLE else GONE
        if (data?.clearMessage == true) {
            binding?.editQuery?.setText("")
        }

        visibility = if (data?.showPhotoView == true) VISIBLE else GONE
    }

    fun getMessage(): String? {
        val text = binding?.editQuery?.text?.toString()
        // Text with only whitespace, such as "   ", returns null, as empty text does.
        return if (text.isNullOrBlank()) null else text
    }

    fun inflateViews(context: Context) {
        // The view is inflated without attaching and then added, so the root keeps its own layout
        // params.
        val root = LayoutInflater.from(context).inflate(R.layout.view_upload_photo_overlay, this, false)
        addView(root)

        // Looks up every required child view; the id of the first missing one is reported below
        var missingId = R.id.etMessage
        // For example, if ibSend is absent, the block exits at that lookup with missingId equal to
        // R.id.ibSend. Only full success reaches the return that skips the throw.
        run {
            val inputField = ViewBindings.findChildViewById<EditText>(root, missingId) ?: return@run
            missingId = R.id.ibClose
            val closeButton = ViewBindings.findChildViewById<ImageButton>(root, missingId) ?: return@run
            missingId = R.id.ibSend
            val sendButton = ViewBindings.findChildViewById<ImageButton>(root, missingId) ?: return@run
            missingId = R.id.ibSendContainer
            val sendContainer = ViewBindings.findChildViewById<FrameLayout>(root, missingId) ?: return@run
            missingId = R.id.ivPhotoToBeSent
            val photoImage = ViewBindings.findChildViewById<ImageView>(root, missingId) ?: return@run
            missingId = R.id.messageUnderline
            val messageUnderline = ViewBindings.findChildViewById<HorizontalDividerView>(root, missingId) ?: return@run
            missingId = R.id.pbLoading
            val loadingBar = ViewBindings.findChildViewById<ProgressBar>(root, missingId) ?: return@run
            missingId = R.id.pbSending
            val sendingBar = ViewBindings.findChildViewById<ProgressBar>(root, missingId) ?: return@run

            // Throws ClassCastException if the layout root is not a ConstraintLayout.
            binding = InputBarBinding(
                root as ConstraintLayout, inputField, sendButton, closeButton, sendContainer,
                photoImage, messageUnderline, loadingBar, sendingBar
            )

            // Close only hides the overlay; a later bind with showPhotoView true shows it again.
            closeButton.setOnClickListener {
                visibility = GONE
            }
            binding?.messageUnderline?.setColor(ContextCompat.getColor(context, R.color.white))
            return
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The sending bar and send button are left alone here; bind sets them right after this call.
     */
    private fun setIsLoading(isLoading: Boolean) {
        binding?.run {
            loadingBar.visibility = if(isLoading) VISIBLE else GONE
            photoImage.visibility = if(isLoading) GONE else VISIBLE
            editQuery.visibility = if(isLoading) GONE else VISIBLE
            sendContainer.visibility = if(isLoading) GONE else VISIBLE
            messageUnderline.visibility = if(isLoading) GONE else VISIBLE
        }
    }
}
