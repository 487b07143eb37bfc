/*
 * Base class that gives each chat item a fresh random UUID unless one is passed; by default,
 * makeACopy returns the same instance.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date
import java.util.UUID

abstract class IChatItem(
    var date: Date?, val isBotItem: Boolean, val isHistoryItem: Boolean, val uuid: String = UUID.randomUUID().toString(),
    var pendingData: Any? = null, var isEnabled: Boolean = true) {

    open fun makeACopy(): IChatItem = this
}
