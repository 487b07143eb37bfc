/*
 * Media chat items for images, images with text, files, URL lists, videos, advanced URLs and
 * carousels. Each subclass adds only its own payload and passes processedAt, fromBot, isEnabled
 * and isFromHistory to IChatItem. Since no subclass passes a uuid, every instance gets its own
 * random one.
 */
package ai.lanromex.openbot.model.pojos.internal.chat

import ai.lanromex.openbot.model.pojos.internal.history.ICarousalDataContainer
import java.util.Date

/**
 * uri is nullable, so consumers must cope with an item that has no image source.
 */
class IImageItem(
    val uri: String?, processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

class IImageWithTextItem(
    val uri: String?, val msg: String?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

/**
 * fileSize is a non-null Long, unlike the nullable Number in FileResponse, so code building this
 * item must supply a value.
 */
class IFileItem(
    val fileName: String, val fileSize: Long, val fileFormat: String?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

/**
 * urls is non-null but may be empty.
 */
class IUrlsItem(
    val urls: List<String>, processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

/**
 * All three video strings are nullable.
 */
class IYouTubeVideoItem(
    val videoTitle: String?, val videoDescription: String?, val videoUrl: String?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

class IAdvancedUrlItem(
    val urlLink: String?, val urlText: String?,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)

/**
 * Wraps a whole ICarousalDataContainer, whose card list holds already-decoded Bitmaps.
 */
class IDialogueCarousalItem(
    val carousalData: ICarousalDataContainer,
    processedAt: Date? = null, fromBot: Boolean = false, isEnabled: Boolean = true, isFromHistory: Boolean = false)
    : IChatItem(date = processedAt, isBotItem = fromBot, isHistoryItem = isFromHistory, isEnabled = isEnabled)
