/*
 * Function object that builds a new ChatRepository from the Application on every invoke.
 */
package app.chat.form

import android.app.Application

import c.ChatRepository

class ChatRepositoryProvider(
    private val application: Application
) : () -> ChatRepository {
    override fun invoke(): ChatRepository = ChatRepository(application)
}
