package ai.lanromex.openbot.view.customviews

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatPhotoData
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.chat.form.StandIn
import c.ChatRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Job 18: the overlay as the chat screen holds it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadPhotoOverlayViewTest {
    /**
     * Inflating the whole drawer gives the overlay the same parent and theme it has on the chat
     * screen.
     */
    private val overlay: UploadPhotoOverlayView = LayoutInflater
        .from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        .inflate(R.layout.chat_drawer, null)
        .findViewById(R.id.uploadPhotoOverlay)

    /**
     * All three helpers look children up inside the overlay, and the other two assert their
     * visibility.
     */
    private fun v(id: Int): View = overlay.findViewById(id)
    private fun shown(vararg ids: Int) = ids.forEach { assertEquals(View.VISIBLE, v(it).visibility) }
    private fun hidden(vararg ids: Int) = ids.forEach { assertEquals(View.GONE, v(it).visibility) }

    @Test
    fun statesCaptionSendAndClose() {
        var clicked: View? = null
        val listener = View.OnClickListener { clicked = it }
        val caption = v(R.id.etMessage) as EditText

        // The overlay is made visible first, so the check shows that binding null hides it.
        overlay.visibility = View.VISIBLE
        overlay.bind(null, listener)
        assertEquals(View.GONE, overlay.visibility)

        // While uploading, only the loading spinner shows; the photo, caption and send controls
        // stay hidden.
        overlay.bind(ILiveChatPhotoData(showPhotoView = true, isUploading = true, isSendingMessage = false), listener)
        shown(R.id.pbLoading)
        hidden(R.id.ivPhotoToBeSent, R.id.etMessage, R.id.ibSendContainer, R.id.messageUnderline, R.id.pbSending)

        // While sending, the send button is swapped for the sending spinner inside its container,
        // and the photo and caption stay on screen.
        overlay.bind(ILiveChatPhotoData(showPhotoView = true, isUploading = false, isSendingMessage = true), listener)
        shown(R.id.pbSending, R.id.ibSendContainer, R.id.etMessage, R.id.ivPhotoToBeSent, R.id.messageUnderline)
        hidden(R.id.ibSend, R.id.pbLoading)
        assertEquals(View.VISIBLE, overlay.visibility)

        caption.setText("hello")
        // clearMessage empties the caption, after which getMessage returns null rather than an
        // empty string.
        val data = ILiveChatPhotoData(showPhotoView = true, isUploading = false, isSendingMessage = false, clearMessage = true)
        overlay.bind(data, listener)
        shown(R.id.ibSend)
        hidden(R.id.pbSending)
        assertEquals("", caption.text.toString())
        assertNull(overlay.getMessage())
        // The bound data rides on the send button as its tag, so the listener can recover it from
        // the clicked view.
        assertSame(data, v(R.id.ibSend).tag)
        v(R.id.ibSend).performClick()
        assertSame(v(R.id.ibSend), clicked)

        // The caption is set again to show that closing keeps the typed text and never reaches the
        // send listener.
        caption.setText("kept")
        clicked = null
        v(R.id.ibClose).performClick()
        assertEquals(View.GONE, overlay.visibility)
        assertEquals("kept", overlay.getMessage())
        assertNull(clicked)
    }

    @Test
    fun imageIsLoadedFromUploadedUrl() {
        val url = uploadedPng()
        overlay.bind(ILiveChatPhotoData(showPhotoView = true, isUploading = false, isSendingMessage = false, uploadedUrl = url)) {}
        val image = v(R.id.ivPhotoToBeSent) as ImageView
        // The image loads asynchronously, so the test waits until a bitmap has been set.
        StandIn.waitFor { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertTrue(bitmap.width > 0)
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
    }

    /** A small red PNG uploaded to the stand-in: the address it is served at. */
    private fun uploadedPng(): String {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "red.png")
        file.outputStream().use {
            // A 4 by 4 bitmap filled with red; PNG is lossless, so the quality argument does not
            // matter.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        StandIn.pointAppAtStandIn()
        // Each !! fails the test if the upload returns null or carries no URL.
        return runBlocking { ChatRepository(app).uploadPhoto("chat_1", file, "u1") }!!.uploadedUrl!!
    }
}
