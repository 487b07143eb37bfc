/*
 * A tabular chat item: a list of ITabularInfoChildItem columns, each with a heading, an English
 * heading and an optional dropdown list, plus routing ids and nullable Double coordinates.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import java.util.Date

class ITabularInfoItem(
    val responseParams: ITabularInfoResponseParams, val data: List<ITabularInfoChildItem>, val inputId: String?,
    val isMapEnabled: Boolean, val journeyId: String?, val journeyName: String?, val languageCode: String?,
    val messageType: String?, val msgId: String?, val responseId: String?, val lat: Double?, val lng: Double?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

class ITabularInfoResponseParams(val search: String?, val searchLocation: String?, val select: String?, val submit: String?)

/**
 * selectedPosition is mutable and starts at 0, the first dropdown entry; with null or empty items
 * it points at nothing.
 */
class ITabularInfoChildItem(
    val heading: String, val enHeading: String, val items: List<ITabularDropDownItem>?, var selectedPosition: Int = 0)

class ITabularDropDownItem(val enVal: String?, val transVal: String?)
