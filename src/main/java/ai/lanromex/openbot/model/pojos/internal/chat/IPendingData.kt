/*
 * Two plain value holders. Every IPendingMessageItem field is non-null, while every IPendingFlow
 * field except languageSelection may be null.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

class IPendingMessageItem(
    val channelName: String, val message: String, val fieldText: String, val isFromProcessTree: Boolean, val queryType: String)

class IPendingFlow(
    val dynamicSelectedField: String?, val inputId: String?, val intId: String?, val journeyId: String?, val messageType: String?,
    val msgId: String?, val nodeId: Int?, val queryType: String?, val selectedField: String?, val userInput: String?,
    val languageSelection: Boolean, val languageCode: String?)
