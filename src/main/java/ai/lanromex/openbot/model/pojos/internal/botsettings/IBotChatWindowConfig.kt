/*
 * Immutable settings; enableSpeech and languageCode are non-null, and the rest may be null.
 */
package ai.lanromex.openbot.model.pojos.internal.botsettings

class IBotChatWindowConfig(
    val botId: String?, val intId: String?, val intName: String?, val enableSpeech: Boolean, val languageCode: String,
    val startJourney: String?)
