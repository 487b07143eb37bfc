/*
 * showError posts the message to the chat screen; isValidEmail checks the value against Android's
 * email pattern.
 */
package util

import android.util.Patterns
import app.chat.form.ChatViewModel
import j.showMessage

fun showError(viewModel: ChatViewModel, message: String) = viewModel.showMessage(message)

fun isValidEmail(value: String) = Patterns.EMAIL_ADDRESS.matcher(value).matches()
