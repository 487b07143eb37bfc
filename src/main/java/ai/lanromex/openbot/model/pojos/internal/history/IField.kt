/*
 * A flat value holder; every string and nodeId may be null, but languageSelection is a required
 * non-null Boolean.
 */
package ai.lanromex.openbot.model.pojos.internal.history

class IField(
    val translatedText: String?, val id: String?, val text: String?, val type: String?, val intent: String?, val entity: String?,
    val desc: String?, val inputId: String?, val journeyId: String?, val journeyName: String?, val nodeId: Int?, val msgId: String?,
    val languageSelection: Boolean, val languageCode: String?)
