/*
 * Turns JSON text into an instance of the given class through one shared Gson.
 */
package app.chat.mapper

import com.google.gson.Gson

object JsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
