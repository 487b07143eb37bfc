/*
 * Turns bot backend payloads, both live replies and saved history records, into the IChatItem
 * objects the chat timeline draws. The two entry points, parseResponse and parseChatData, switch
 * on the response type string and hand the payload to parseProcessTree, buildConflictItems,
 * parseFaqItems or parseTabularInfo. Those methods call shared builders for images, videos, files,
 * URLs, carousels and forms, and all of them append to one ArrayList that the caller gets back.
 * Untyped Gson maps are serialized back to JSON and read into typed response classes before
 * mapping. The timestamp, a history flag and a voice flag are passed down to every builder so each
 * item records where it came from, and separate helpers handle live-agent feedback, the Send to
 * Live offer, live-chat forms, status text and agent connection data.
 */
package app.chat.mapper

import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.ChatResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.LiveChatResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.AdvancedUrlRespond
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.CarousalImagesData
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.ChatData
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.ConflictResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.CustomFormRespond
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.Dialogue
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.DialogueLiveChatResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.FaqResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.FileResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.FormRespond
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.Response
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.TabularDopDownItem
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.TabularInfoResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.VideoResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.AgentConnectResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.PhotoResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.UserFeedbackMessage
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.UserFeedbackResponse
import ai.lanromex.openbot.model.pojos.internal.botsettings.IOptionsStyle
import ai.lanromex.openbot.model.pojos.internal.chat.IAdvancedUrlItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatConflictChildItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatConflictItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatCustomFormItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatFormItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItem
import ai.lanromex.openbot.model.pojos.internal.chat.IChatItemOption
import ai.lanromex.openbot.model.pojos.internal.chat.IDialogueCarousalItem
import ai.lanromex.openbot.model.pojos.internal.chat.IFileItem
import ai.lanromex.openbot.model.pojos.internal.chat.IImageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IImageWithTextItem
import ai.lanromex.openbot.model.pojos.internal.chat.ILiveChatStatusItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessageItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMessagesItem
import ai.lanromex.openbot.model.pojos.internal.chat.IMultipleOptionsItem
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularDropDownItem
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoChildItem
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoItem
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoResponseParams
import ai.lanromex.openbot.model.pojos.internal.chat.IUrlsItem
import ai.lanromex.openbot.model.pojos.internal.chat.IVideoItem
import ai.lanromex.openbot.model.pojos.internal.chat.IYouTubeVideoItem
import ai.lanromex.openbot.model.pojos.internal.history.ICarousalButtonData
import ai.lanromex.openbot.model.pojos.internal.history.ICarousalButtonVariable
import ai.lanromex.openbot.model.pojos.internal.history.ICarousalData
import ai.lanromex.openbot.model.pojos.internal.history.ICarousalDataContainer
import ai.lanromex.openbot.model.pojos.internal.history.IField
import ai.lanromex.openbot.model.pojos.internal.history.IFormButtonItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormCheckboxesItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormDateItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormDropDownItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormFileItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormItemCheckableOption
import ai.lanromex.openbot.model.pojos.internal.history.IFormItemsContainer
import ai.lanromex.openbot.model.pojos.internal.history.IFormRadioButtonsItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormTextAreaItem
import ai.lanromex.openbot.model.pojos.internal.history.IFormTextItem
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackAdditionalQuestion
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import text.TextDecoder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Converts inbound bot payloads into chat UI items.
 */
class ChatItemMapper {
    // Populate form item containers from a form definition payload.
    fun addFormItems(
        forms: List<*>,
        dialogue: Dialogue? = null,
        isSubmitted: Boolean = false,
        targetList: ArrayList<IChatItem>,
        date: Date? = null,
        inputId: String? = null,
        journeyId: String? = null,
        languageCode: String? = null,
        processTreeType: String? = null,
        msgId: String? = null,
        nodeId: Int? = null,
        channelName: String? = null,
        journeyName: String? = null,
        submitType: IChatFormItem.SubmitType,
        defaultValue: Any? = null,
    ) {
        // One Gson instance is used to re-serialize every form entry in this call.
        val gson = Gson()
        // Only entries that Gson left as LinkedTreeMap, meaning JSON objects, become FormRespond.
        // Strings, numbers or nested arrays in forms are dropped without error, so a list with no
        // objects still yields a form item, just one with no containers.
        val formRespondList = forms.mapNotNull {
            if (it is LinkedTreeMap<*, *>) {
                // The untyped map is written back to JSON text and read as FormRespond, so its
                // fields can be used with types instead of casts.
                JsonHelper.fromJson(gson.toJson(it), FormRespond::class.java)
            } else {
                null
            }
        }

        // One IFormItemsContainer is built per FormRespond, in payload order, and each container
        // keeps its children in their payload order.
        val formItemList = ArrayList<IFormItemsContainer>()
        for (respond in formRespondList) {
            // Holds widgets of mixed types, hence Any. A child whose type matches no branch below
            // adds nothing, so the container can end up shorter than respond.children or empty.
            val items = ArrayList<Any>()
            respond.children?.forEach { child ->
                val required = (child.isRequired as? Boolean) ?: false
                // Width is given as a percentage string; keep the digits and cap the fraction at 1.
                val width =
                    try {
                        // Worked example: "50%" keeps "50" and gives 0.5, while "150%" gives 1.5,
                        // which is capped to 1.0. A null width gives 0. A string with no digits
                        // becomes "", whose toInt throws, and the catch turns that into 0f.
                        val widthVal = child.width?.replace("[^0-9]".toRegex(), "")?.toInt() ?: 0
                        (widthVal / 100f).coerceAtMost(1f)
                    } catch (_: Exception) {
                        0f
                    }

                // Dispatches on the child's type. Each branch that restores earlier input calls
                // findSelectedFieldValue, which returns null when dialogue is null, so a freshly
                // sent form keeps the values from the payload.
                when (child.type) {
                    "text" -> {
                        // The item starts with the payload value. The stored selection below may
                        // replace it once the object is built, which is why value is reassigned
                        // after construction rather than passed in.
                        val textItem = IFormTextItem(
                            maxlength = child.maxlength?.toIntOrNull() ?: 0,
                            minlength = child.minlength?.toIntOrNull() ?: 0,
                            placeholder = child.placeholder,
                            value = child.value,
                            type = child.textboxTypeSelected,
                            prefix = "+91",
                            isRequired = required,
                            label = child.labelname,
                            width = width,
                            content = child.inputcontent,
                            fieldId = child.fieldid,
                            variable = child.variable,
                        )
                        // This is the value the user entered before, looked up by the child's
                        // variable among the dialogue's selected fields. It is null for new forms
                        // and for blank stored values.
                        val selected = findSelectedFieldValue(dialogue, child.variable)
                        selected?.let {
                            // Phone values are stored as prefix, a space, then the number. For
                            // "+44 123 456" the parts are "+44", "123" and "456", so prefixValue
                            // becomes "+44" and value becomes "123 456", because the substring
                            // starts where the second part first appears. A stored value with no
                            // space leaves the payload value in place.
                            if (child.textboxTypeSelected == "tel") {
                                val parts = it.split(" ")
                                if (parts.size > 1) {
                                    textItem.prefixValue = parts.first()
                                    textItem.value = it.substring(it.indexOf(parts[1]))
                                }
                            } else {
                                // For every other text type the stored string replaces the payload
                                // value as it is.
                                textItem.value = it
                            }
                        }
                        items.add(textItem)
                    }

                    "textarea" -> {
                        // rows accepts an Int, Double, String, Float or Long. For example, 4.0
                        // becomes 4 and "3" becomes 3. A non-numeric string, a null or any other
                        // type falls back to 2 rows.
                        val textAreaItem = IFormTextAreaItem(
                            maxlength = child.maxlength?.toIntOrNull() ?: 0,
                            minlength = child.minlength?.toIntOrNull() ?: 0,
                            rows = when (val rows = child.rows) {
                                is Int -> rows
                                is Double -> rows.toInt()
                                is String -> rows.toIntOrNull()
                                is Float -> rows.toInt()
                                is Long -> rows.toInt()
                                else -> null
                            } ?: 2,
                            placeholder = child.placeholder,
                            value = child.value,
                            type = child.textboxTypeSelected,
                            isRequired = required,
                            label = child.labelname,
                            width = width,
                            content = child.inputcontent,
                            fieldId = child.fieldid,
                            variable = child.variable,
                        )
                        // A stored non-blank answer overrides the payload's textarea value.
                        val selected = findSelectedFieldValue(dialogue, child.variable)
                        selected?.let {
                            textAreaItem.value = it
                        }
                        items.add(textAreaItem)
                    }

                    "radio" -> {
                        // A radio option starts checked if the payload marks it. It is also
                        // checked when the stored selection equals its value exactly, and a
                        // payload check is not cleared by a stored selection.
                        val options = ArrayList<IFormItemCheckableOption>()
                        child.options?.forEach { option ->
                            val checkableOption =
                                IFormItemCheckableOption(
                                    label = option.label,
                                    optionId = option.optionid,
                                    fieldId = option.fieldid,
                                    isChecked = option.checked ?: false,
                                    value = option.value,
                                )
                            // The lookup runs again for each option, but the result is the same
                            // every time, since it depends only on the dialogue and the child's
                            // variable.
                            val selected = findSelectedFieldValue(dialogue, child.variable)
                            if (selected != null && selected == checkableOption.value) {
                                checkableOption.isChecked = true
                            }
                            options.add(checkableOption)
                        }
                        items.add(
                            IFormRadioButtonsItem(
                                options = options,
                                isRequired = required,
                                label = child.labelname,
                                width = width,
                                content = child.inputcontent,
                                fieldId = child.fieldid,
                                variable = child.variable,
                            ),
                        )
                    }

                    "checkbox" -> {
                        // A checkbox answer can hold several choices, so the match is a substring
                        // test on the option's label rather than its value. For example, a stored
                        // "Red, Blue" checks the options labelled "Red" and "Blue". An option with
                        // a null label is checked only if the payload says so.
                        val options = ArrayList<IFormItemCheckableOption>()
                        child.options?.forEach { option ->
                            val checkableOption =
                                IFormItemCheckableOption(
                                    label = option.label,
                                    optionId = option.optionid,
                                    fieldId = option.fieldid,
                                    isChecked = option.checked ?: false,
                                    value = option.value,
                                )
                            val selected = findSelectedFieldValue(dialogue, child.variable)
                            if (selected != null && (option.label?.let { selected.contains(it) } ?: false)) {
                                checkableOption.isChecked = true
                            }
                            options.add(checkableOption)
                        }
                        items.add(
                            IFormCheckboxesItem(
                                options = options,
                                isRequired = required,
                                label = child.labelname,
                                width = width,
                                content = child.inputcontent,
                                fieldId = child.fieldid,
                                variable = child.variable,
                            ),
                        )
                    }

                    "date" -> {
                        // The initial date is read from the payload value in yyyy-MM-dd form, in
                        // the device's default time zone. A blank or unparseable value gives null
                        // instead of failing the whole form.
                        val initialDate =
                            try {
                                if (!child.value.isNullOrBlank()) {
                                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(child.value)
                                } else {
                                    null
                                }
                            } catch (_: Exception) {
                                null
                            }
                        // initialDate comes from the payload, while selectedDate, set just below,
                        // comes from the user's stored answer. The two are kept apart on the item.
                        val dateItem = IFormDateItem(
                            type = child.datetype,
                            placeholder = child.placeholder,
                            isRequired = required,
                            label = child.labelname,
                            width = width,
                            content = child.inputcontent,
                            fieldId = child.fieldid,
                            initialDate = initialDate,
                            variable = child.variable,
                        )
                        // The stored answer is parsed with the same pattern. A blank or
                        // unparseable answer leaves selectedDate unset rather than clearing it.
                        val selected = findSelectedFieldValue(dialogue, child.variable)
                        selected?.let {
                            val selectedDate =
                                try {
                                    if (it.isNotBlank()) {
                                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it)
                                    } else {
                                        null
                                    }
                                } catch (_: Exception) {
                                    null
                                }
                            selectedDate?.let { parsed -> dateItem.selectedDate = parsed }
                        }
                        items.add(dateItem)
                    }

                    "select" -> {
                        // Drop-down options are matched by value, as radio options are, not by
                        // label as checkboxes are.
                        val options = ArrayList<IFormItemCheckableOption>()
                        child.options?.forEach { option ->
                            val checkableOption =
                                IFormItemCheckableOption(
                                    label = option.label,
                                    optionId = option.optionid,
                                    fieldId = option.fieldid,
                                    isChecked = option.checked ?: false,
                                    value = option.value,
                                )
                            val selected = findSelectedFieldValue(dialogue, child.variable)
                            if (selected != null && selected == option.value) {
                                checkableOption.isChecked = true
                            }
                            options.add(checkableOption)
                        }
                        // This is the index of the first checked option. indexOfFirst returns -1
                        // when nothing is checked, and coercion turns that into 0, so the first
                        // option is preselected. An empty options list also yields 0.
                        val selectedIndex = options.indexOfFirst { it.isChecked }.coerceAtLeast(0)
                        items.add(
                            IFormDropDownItem(
                                options = options,
                                isRequired = required,
                                label = child.labelname,
                                width = width,
                                content = child.inputcontent,
                                fieldId = child.fieldid,
                                selectedItem = selectedIndex,
                                variable = child.variable,
                            ),
                        )
                    }

                    "file" -> {
                        // The file widget is built first. It gets its file name and URI later,
                        // only when an earlier upload is found.
                        val fileItem = IFormFileItem(
                            isRequired = required,
                            label = child.labelname,
                            width = width,
                            content = child.inputcontent,
                            fieldId = child.fieldid,
                            variable = child.variable,
                        )
                        // Use the first selected field entry holding a non-empty list of file paths.
                        var filePaths: ArrayList<String>? = null
                        val variable = child.variable
                        val selectedFields = dialogue?.selectedFieldsVal
                        // Unlike findSelectedFieldValue, which accepts only strings, this scan
                        // looks for a list under the variable. Non-string entries in the list are
                        // dropped, and an entry whose list holds no strings is skipped so a later
                        // entry can still supply paths.
                        if (variable != null && selectedFields != null) {
                            for (field in selectedFields) {
                                if (field is LinkedTreeMap<*, *>) {
                                    // Gson builds LinkedTreeMap objects with string keys from JSON
                                    // objects, which is what this cast relies on.
                                    val fieldMap = field as Map<String, Any?>
                                    if (fieldMap.containsKey(variable) && fieldMap[variable] is List<*>) {
                                        val paths = (fieldMap[variable] as List<*>).mapNotNull { it as? String }
                                        if (paths.isNotEmpty()) {
                                            filePaths = ArrayList(paths)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // Only the first stored path is shown. The name is kept as given, and the
                        // URI is the base address with the path appended. If building the URI
                        // fails, the item is still added, just without a file.
                        if (!filePaths.isNullOrEmpty()) {
                            try {
                                val path = filePaths.first()
                                fileItem.fileOriginalName = path
                                fileItem.fileUri = Uri.parse(IMAGE_BASE_URL + path)
                            } catch (_: Exception) {
                            }
                        }
                        items.add(fileItem)
                    }

                    "button" -> {
                        // When there is no dialogue the form is new. The button takes its label
                        // from the payload and carries the caller's defaultValue.
                        if (dialogue == null) {
                            items.add(
                                IFormButtonItem(
                                    value = defaultValue,
                                    disableAfterClick = child.disableAfterClick,
                                    isRequired = required,
                                    label = child.labelname,
                                    width = width,
                                    content = child.inputcontent,
                                    fieldId = child.fieldid,
                                    variable = child.variable,
                                ),
                            )
                        } else {
                            // For a dialogue, the label is the translated submit text rather than
                            // the child's label. The button is left out when that text is missing.
                            // It is also left out when the form is rebuilt as submitted, unless
                            // the dialogue's issubmit is false.
                            val submitText = dialogue.onSubmit?.transVal
                            val shouldAdd = dialogue.issubmit == false || !isSubmitted
                            if (shouldAdd && submitText != null) {
                                items.add(
                                    IFormButtonItem(
                                        disableAfterClick = child.disableAfterClick,
                                        isRequired = required,
                                        label = submitText,
                                        width = width,
                                        content = child.inputcontent,
                                        fieldId = child.fieldid,
                                        variable = child.variable,
                                    ),
                                )
                            }
                        }
                    }
                }
            }

            // A container is added even when none of its children produced an item.
            formItemList.add(IFormItemsContainer(items))
        }

        // The form-level submitText uses the English value, while the button label above uses the
        // translated one.
        val submitText = dialogue?.onSubmit?.enVal
        // isFromHistory mirrors isSubmitted. processedAt is the caller's date, which can be null
        // for history records whose time could not be parsed.
        val chatItem = IChatFormItem(
            formItems = formItemList,
            inputId = inputId,
            journeyId = journeyId,
            languageCode = languageCode,
            processTreeType = processTreeType,
            msgId = msgId,
            nodeId = nodeId,
            submitText = submitText,
            resBy = dialogue?.respondName,
            journeyName = dialogue?.formType + "_" + dialogue?.respondType + "_Upload",
            channelName = channelName,
            insJourneyName = journeyName,
            submitType = submitType,
            processedAt = date,
            isEnabled = true,
            isFromHistory = isSubmitted,
        )
        // The whole form becomes one item appended to the caller's list. Nothing is returned, so
        // the caller reads the result from targetList.
        targetList.add(chatItem)
    }

    // Route a bot ChatResponse into typed chat items for the timeline.
    fun parseResponse(
        response: ChatResponse?,
        translationsJson: String?,
        sessionName: String?,
        languageCode: String,
    ): List<IChatItem>? {
        // One timestamp, taken at parse time rather than from the payload, is shared by every item
        // built from this response.
        val date = Date()
        val responseType = response?.responseType
        val responsePayload = response?.response
        // Voice queries mark bot text as voice messages so the timeline can treat them
        // differently. Only text, process-tree and FAQ paths use this flag.
        val fromVoice = response?.queryType == "voice"
        // The text branch handles either one string, which can be replaced by a translation, or a
        // list of strings, each of which becomes its own message.
        if (responseType == "text") {
            val chatItemList = ArrayList<IChatItem>()
            try {
                if (responsePayload is String) {
                    var resMsg: String? = responsePayload
                    // The key is built from the language code. For example, a code of "hi" looks
                    // up "response_in_hi" in the translations map.
                    val translationKey = "response_in_$languageCode"
                    // The translations JSON is parsed on every call. Gson returns null for a null
                    // input, so resMsg stays the original payload. A malformed string throws, and
                    // the catch below then returns no items for this response.
                    val translations: Map<String?, Any?>? = Gson().fromJson(
                        translationsJson,
                        object : TypeToken<Map<String?, Any?>?>() {}.type,
                    )
                    // Only a string value replaces the message. A missing key or a non-string
                    // value keeps the payload text.
                    if (translations?.get(translationKey) is String) {
                        resMsg = translations[translationKey] as String
                    }
                    if (resMsg != null) {
                        // Only the single-string path goes through TextDecoder; list elements are
                        // used exactly as sent. A null decode result adds no message.
                        TextDecoder.decode(resMsg)?.let {
                            chatItemList.add(
                                IMessageItem(
                                    response = it,
                                    fromBot = true,
                                    isBotVoiceMsg = fromVoice,
                                    processedAt = date,
                                    isEnabled = true,
                                    isFromHistory = false,
                                ),
                            )
                        }
                    }
                } else if (responsePayload is List<*>) {
                    // Each non-blank string in the list becomes its own message item, in order.
                    // Other element types are skipped.
                    for (obj in responsePayload) {
                        if (obj is String && obj.isNotBlank()) {
                            chatItemList.add(
                                IMessageItem(
                                    response = obj,
                                    fromBot = true,
                                    isBotVoiceMsg = fromVoice,
                                    processedAt = date,
                                    isEnabled = true,
                                    isFromHistory = false,
                                ),
                            )
                        }
                    }
                }
            } catch (_: Exception) {
            }
            // An empty list becomes null, so callers see null both for unknown types and for text
            // with nothing to show.
            return chatItemList.takeIf { it.isNotEmpty() }
        }

        // Each structured type also needs the payload shape it parses. A matching type with the
        // wrong shape falls through and ends at null. Live replies always pass "bot" as resBy, so
        // their button rows count as bot items.
        if (responseType == "Process_Tree" && responsePayload is LinkedTreeMap<*, *>) {
            return parseProcessTree(
                payload = responsePayload,
                date = date,
                resBy = "bot",
                sessionName = sessionName,
                isHistory = false,
                fromVoice = fromVoice,
            )
        }

        // Conflicts always return a list, which is empty rather than null when the message or FAQ
        // list is missing.
        if (responseType == "conflicts" && responsePayload is LinkedTreeMap<*, *>) {
            return buildConflictItems(responsePayload, date, false)
        }

        // FAQ payloads arrive as a list of lists, which parseFaqResponses flattens.
        if (responseType == "FAQ" && responsePayload is List<*>) {
            return parseFaqItems(responsePayload, date, false, fromVoice)
        }

        // Tabular info also carries dialogues that are placed before and after the table.
        if (responseType == "tabular_info" && responsePayload is LinkedTreeMap<*, *>) {
            return parseTabularInfo(responsePayload, date, false, fromVoice)
        }
        // Any other responseType, or a known type with a payload of the wrong shape, yields null.
        return null
    }

    // Extract journey-type text payloads.
    fun extractJourneyTexts(response: ChatResponse?): List<String> {
        // Collects the raw strings carried by Journey responses, in payload order, from either a
        // process tree or an FAQ payload. Any other type returns an empty list, never null.
        val texts = ArrayList<String>()
        val responseType = response?.responseType
        val responsePayload = response?.response
        if (responseType == "Process_Tree" && responsePayload is LinkedTreeMap<*, *>) {
            // The payload map is re-read as the typed Response so its dialogue sets can be walked.
            val processTree = JsonHelper.fromJson(
                Gson().toJson(responsePayload),
                Response::class.java,
            )
            // Empty dialogue sets are skipped. return@forEach moves on to the next set rather than
            // leaving the method.
            processTree.dialogues?.forEach { dialogue ->
                if (dialogue.isEmpty()) return@forEach
                dialogue.forEach {
                    // Only Journey entries whose responds is a single string count. Lists or
                    // objects under a Journey type are ignored.
                    if (it.respondType == "Journey" && it.responds is String) {
                        texts.add(it.responds as String)
                    }
                }
            }
        } else if (responseType == "FAQ" && responsePayload is List<*>) {
            // parseFaqResponses returns null when nothing parsed, and the safe call turns that
            // into no texts.
            parseFaqResponses(responsePayload)?.forEach { faq ->
                if (faq.respondWith == "Journey" && faq.responseMsg is String) {
                    texts.add(faq.responseMsg as String)
                }
            }
        }
        return texts
    }

    // Translate history ChatData into the same timeline item types used for live messages.
    fun parseChatData(
        data: ChatData,
        sessionName: String?,
    ): List<IChatItem>? {
        // Parse API timestamp to a Date; invalid or missing values are dropped (null).
        var date: Date? = null
        try {
            // isBlank() == false is true only for a non-null, non-blank string, because a null
            // resTime makes the left side null, which is not equal to false.
            if(data.resTime?.isBlank() == false) {
                // History timestamps are read as UTC with six fractional digits, of which the first
                // three are the milliseconds. Missing, blank or unparseable values leave the date
                // null, and the items are still built.
                date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).run {
                    // The zone is set before parse because parse reads the fields in the
                    // formatter's zone. The resulting Date is therefore the UTC instant.
                    timeZone = TimeZone.getTimeZone("UTC")
                    parse(data.resTime?.take(23))
                }
            }
        } catch (e: Exception) { /* ignore */
        }
        // From here on the record's own responseType and resBy choose the mapping, mirroring
        // parseResponse but with isHistory set to true.
        val responsePayload = data.response
        when {
            // History process trees pass the record's resBy, so the button row is marked as from
            // the bot only when resBy is "bot". fromVoice is always false because history records
            // carry no query type here.
            data.responseType == "Process_Tree" && responsePayload is LinkedTreeMap<*, *> -> {
                return parseProcessTree(
                    payload = responsePayload,
                    date = date,
                    resBy = data.resBy,
                    sessionName = sessionName,
                    isHistory = true,
                    fromVoice = false,
                )
            }

            // Text records are split by sender: bot records read response, and user records read
            // userInput. Any other resBy leads to an empty list.
            data.responseType == "text" -> {
                val list = ArrayList<IChatItem>()
                when {
                    data.resBy == "bot" -> {
                        when {
                            // Bot history text is used as stored, without TextDecoder, which
                            // differs from the single-string live path.
                            responsePayload is String && responsePayload.isNotBlank() -> {
                                list.add(
                                    IMessageItem(
                                        response = responsePayload,
                                        fromBot = true,
                                        processedAt = date,
                                        isSTTAvailable = false,
                                        isEnabled = true,
                                        isFromHistory = true,
                                    ),
                                )
                            }

                            // Each non-blank string in a list payload becomes its own bot message.
                            // Other entries are skipped.
                            responsePayload is List<*> -> {
                                responsePayload.forEach { t ->
                                    if (t is String && t.isNotBlank()) {
                                        list.add(
                                            IMessageItem(
                                                response = t,
                                                fromBot = true,
                                                processedAt = date,
                                                isSTTAvailable = false,
                                                isEnabled = true,
                                                isFromHistory = true,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // User messages are decoded, and isEnabled is false, unlike bot messages. A
                    // non-string userInput or a null decode result adds nothing.
                    data.resBy == "user" -> {
                        (data.userInput as? String)?.let {
                            TextDecoder.decode(it)?.let { decoded ->
                                list.add(
                                    IMessageItem(
                                        response = decoded,
                                        fromBot = false,
                                        processedAt = date,
                                        isSTTAvailable = false,
                                        isEnabled = false,
                                        isFromHistory = true,
                                    ),
                                )
                            }
                        }
                    }
                }
                // This branch returns the list even when it is empty, while most other branches
                // turn an empty result into null.
                return list
            }

            data.responseType == "conflicts" && responsePayload is LinkedTreeMap<*, *> -> {
                return buildConflictItems(responsePayload, date, true)
            }

            data.responseType == "FAQ" && responsePayload is List<*> -> {
                return parseFaqItems(responsePayload, date, true, false)
            }

            data.responseType == "tabular_info" && responsePayload is LinkedTreeMap<*, *> -> {
                return parseTabularInfo(responsePayload, date, true, false)
            }

            // A connect or disconnect record becomes a single status line built from its response
            // string.
            data.responseType == "live_connected" || data.responseType == "live_disconnect" -> {
                val list = ArrayList<IChatItem>()
                // buildLiveChatStatus returns null when the response is not a string. The list
                // then stays empty and the method returns null.
                val statusMsg =
                    buildLiveChatStatus(data.response, null)
                statusMsg?.let { list.add(it) }
                return list.takeIf { it.isNotEmpty() }
            }

            // Each survey reply is mapped separately. Text and media entries are kept in payload
            // order, and the whole list becomes null when nothing matched.
            data.responseType == "csat_response" && responsePayload is List<*> -> {
                val mappedList = ArrayList<IChatItem>()
                // Each element is round-tripped through Gson into UserFeedbackMessage. Both fields
                // must agree for an element to be used, for example responseType "text" with
                // csatResponse "csat_text". Mismatched pairs are ignored.
                responsePayload.forEach { any ->
                    val response = Gson().fromJson(
                        Gson().toJson(any),
                        UserFeedbackMessage::class.java,
                    )
                    when {
                        response.responseType == "media" && response.csatResponse == "csat_media" -> {
                            // addMediaItem stamps its items with the current time rather than the
                            // record's date, and it skips attachments it cannot parse.
                            addMediaItem(response.response, mappedList)
                        }

                        response.responseType == "text" && response.csatResponse == "csat_text" -> {
                            (response.response as? String)?.let {
                                // This message also takes the current time, not the parsed history
                                // date.
                                mappedList.add(
                                    IMessageItem(
                                        response = it,
                                        fromBot = true,
                                        fromLiveAgent = true,
                                        processedAt = Date(),
                                        isEnabled = true,
                                    ),
                                )
                            }
                        }
                    }
                }
                return mappedList.takeIf { it.isNotEmpty() }
            }

            // For media, the attachment sits in userInput when the user sent it and in response
            // otherwise.
            data.responseType == "media" -> {
                val firstSlot = ArrayList<IChatItem>()
                val isUserMsg = data.resBy == "user"
                val response =
                    if (isUserMsg) {
                        data.userInput
                    } else {
                        data.response
                    }
                val item = buildMediaItem(
                    response = response,
                    isUserMsg = isUserMsg,
                    processedAt = date,
                )
                // buildMediaItem never returns null, so this list always holds exactly one item
                // when the method gets this far.
                firstSlot.add(item)
                return firstSlot.takeIf { it.isNotEmpty() }
            }

            else -> return null
        }
    }

    // Convert a live chat feedback prompt/result into the corresponding container or null.
    fun buildFeedbackItem(
        data: ILiveChatData,
        response: UserFeedbackResponse,
    ): Any? {
        // Convert feedback-related responses into UI-friendly containers/items.
        if (response.endCsat == false && response.type == "additional_question") {
            // Additional-question prompt: the first message that is a text additional_question
            // supplies the question, and the full message list is passed along. If no message
            // qualifies, the result is null.
            return response.message
                ?.firstOrNull {
                    it.additionalQuestion == "additional_question" &&
                        it.responseType == "text"
                }?.let {
                    ILiveChatFeedbackAdditionalQuestion(
                        question = it.response as? String,
                        sentimentType = response.isPositive,
                        selectedFeedbackIds = null,
                        additionalQuestions = response.message,
                        initialType = response.type,
                    )
                }
        } else if (response.endCsat == true && response.type == "csat_response") {
            // End of the survey: text and media replies become timeline items in order. A
            // container with DISCONNECTED status is returned even when no reply matched.
            val mappedList = ArrayList<IChatItem>()
            response.message?.forEach {
                if (it.responseType == "text" && it.csatResponse == "csat_text") {
                    (it.response as? String)?.let { message ->
                        mappedList.add(
                            IMessageItem(
                                response = message,
                                fromBot = true,
                                fromLiveAgent = true,
                                processedAt = Date(),
                                isEnabled = true,
                            ),
                        )
                    }
                } else if (it.responseType == "media" && it.csatResponse == "csat_media") {
                    addMediaItem(it.response, mappedList)
                }
            }
            return ILiveChatDataContainer(
                mappedList,
                data,
                ILiveChatStatus.DISCONNECTED,
                null,
            )
        }
        // Any other combination returns null, including a null endCsat or an unknown type.
        return null
    }

    // Scan inbound ChatResponse for a "Send to Live" action and return its config when present.
    fun findLiveChatResponse(response: ChatResponse?): LiveChatResponse? {
        // The whole scan is guarded, so any conversion failure, such as a payload that is not a
        // process tree, returns null instead of throwing.
        try {
            response ?: return null
            val responsePayload = response.response ?: return null
            // The payload is re-serialized whatever its type. No responseType check is made, so
            // any shape Gson can read as Response is searched.
            val processTree = Gson().fromJson(
                Gson().toJson(responsePayload),
                Response::class.java,
            )
            // Dialogues are searched in order, and the first qualifying Send to Live entry wins.
            // An entry missing any of the three texts is passed over, and the search goes on.
            processTree.dialogues?.forEach { dialogueSet ->
                dialogueSet.forEach { dialogue ->
                    if (dialogue.respondType == "Send to Live") {
                        val sendToLiveRespond = Gson().fromJson(
                            Gson().toJson(dialogue.responds),
                            DialogueLiveChatResponse::class.java,
                        )
                        val livechatResponse = sendToLiveRespond.livechatResponse
                        if (!livechatResponse?.livechatMsg.isNullOrBlank() &&
                            !livechatResponse?.buttonTrue.isNullOrBlank() &&
                            !livechatResponse?.buttonFalse.isNullOrBlank()
                        ) {
                            // Because forEach is inline, this return leaves findLiveChatResponse
                            // itself, not just the lambda.
                            return livechatResponse
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    // Build the default live-chat form UI from the provided definition or null on invalid data.
    fun buildLiveChatForm(form: ILiveChatForm): IChatItem? {
        // Any exception while building the fields makes the method return null instead of a
        // partial form.
        try {
            val formItems = ArrayList<IFormTextItem>()
            val displayFields = form.displayField
            // A displayField that is not a list, or is empty, still produces a form item, just
            // with no fields.
            if (displayFields is List<*> && displayFields.isNotEmpty()) {
                when {
                    // The default form keeps every string label in order. "Email" gets an email
                    // field, while "Name" and any other label get plain text fields. Non-string
                    // entries are skipped.
                    form.inputType == "default_form" -> {
                        displayFields.forEach {
                            val label = it as? String ?: return@forEach
                            val type = when (label) {
                                "Name" -> "text"
                                "Email" -> "email"
                                else -> "text"
                            }
                            formItems.add(IFormTextItem(type = type, prefix = "+91", isRequired = true, label = label))
                        }
                    }

                    // Single-field input types use only the first label, and the type picks the
                    // keyboard. A non-string first entry adds no field. An unknown inputType adds
                    // none.
                    form.inputType == "id" -> {
                        (displayFields.first() as? String)?.let { label ->
                            formItems.add(IFormTextItem(type = "text", prefix = "+91", isRequired = true, label = label))
                        }
                    }

                    form.inputType == "phone_number" -> {
                        (displayFields.first() as? String)?.let { label ->
                            formItems.add(IFormTextItem(type = "tel", prefix = "+91", isRequired = true, label = label))
                        }
                    }

                    form.inputType == "email_id" -> {
                        (displayFields.first() as? String)?.let { label ->
                            formItems.add(IFormTextItem(type = "email", prefix = "+91", isRequired = true, label = label))
                        }
                    }
                }
            }
            // The fields are wrapped in one live-agent message with FORM style. The original form
            // definition is attached so a later step can read it.
            return IMessagesItem(
                messages = formItems,
                fromLiveAgent = true,
                messageStyle = IMessagesItem.IMessagesStyle.FORM,
                livechatForm = form,
            )
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Shows the form's field value as a live-agent message when it is a string. Any other value,
     * including null, returns null.
     */
    fun buildLiveChatMessage(form: ILiveChatForm): IChatItem? {
        val title = form.field as? String ?: return null
        return IMessageItem(
            response = title,
            fromLiveAgent = true,
            isEnabled = true,
        )
    }

    /**
     * Append a media item; attachments that cannot be parsed are skipped.
     */
    fun addMediaItem(
        response: Any?,
        mappedList: ArrayList<IChatItem>,
    ) {
        // The attachment is re-read as PhotoResponse. A value Gson cannot read throws, and the
        // catch below skips the item without touching mappedList.
        try {
            val photoResponse = Gson().fromJson(
                Gson().toJson(response),
                PhotoResponse::class.java,
            )
            // An image item is added even when mediaUrl is null, while a video needs a URL. Format
            // and size are not known at this point, and other media types add nothing.
            when (photoResponse.mediaType) {
                "image" -> {
                    mappedList.add(
                        IImageItem(
                            uri = photoResponse.mediaUrl,
                            fromBot = true,
                            processedAt = Date(),
                            isEnabled = true,
                        ),
                    )
                }

                "video" -> {
                    photoResponse.mediaUrl?.let { url ->
                        mappedList.add(
                            IVideoItem(
                                mediaName = photoResponse.mediaName,
                                mediaFormat = null,
                                mediaSize = null,
                                uri = url,
                                fromBot = true,
                                processedAt = Date(),
                                isEnabled = true,
                                isFromHistory = false,
                            ),
                        )
                    }
                }

                else -> {
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Turns a process-tree map into timeline items, with dialogue content first and then the
     * button row, so options follow the messages they belong to. Any exception during conversion
     * or building throws away everything collected and returns null. An empty result is also null.
     * resBy affects only whether the button row counts as coming from the bot.
     */
    fun parseProcessTree(
        payload: LinkedTreeMap<*, *>,
        date: Date?,
        resBy: String?,
        sessionName: String?,
        isHistory: Boolean,
        fromVoice: Boolean,
    ): List<IChatItem>? {
        // The list is shared with both helpers, which append to it in turn.
        val processTree = ArrayList<IChatItem>()
        try {
            val response = Gson().fromJson(
                Gson().toJson(payload),
                Response::class.java,
            )
            addDialogueItems(
                response = response,
                processTree = processTree,
                date = date,
                sessionName = sessionName,
                isHistory = isHistory,
                fromVoice = fromVoice,
            )
            addButtonItems(
                response = response,
                processTree = processTree,
                resBy = resBy,
                date = date,
                isHistory = isHistory,
            )
        } catch (_: Exception) {
            return null
        }
        return processTree.takeIf { it.isNotEmpty() }
    }

    /**
     * Appends items for every dialogue in every set, in payload order. Each dialogue is tested
     * against every kind on its own, and each kind also checks the shape of responds. A dialogue
     * with an unknown type, or with the wrong shape for its type, therefore adds nothing.
     */
    fun addDialogueItems(
        response: Response,
        processTree: ArrayList<IChatItem>,
        date: Date?,
        sessionName: String?,
        isHistory: Boolean,
        fromVoice: Boolean,
    ) {
        response.dialogues?.forEach { dialogueSet ->
            dialogueSet.forEach { dialogue ->
                // Image
                if (dialogue.respondType == "Image" && dialogue.responds is String) {
                    // responds is a relative name, and the image URI is the base address with that
                    // name appended.
                    processTree.add(
                        IImageItem(
                            uri = IMAGE_BASE_URL + dialogue.responds,
                            processedAt = date,
                            isEnabled = true,
                            isFromHistory = isHistory,
                        ),
                    )
                }
                // Text message
                if (dialogue.respondType == "Text" && dialogue.responds is List<*>) {
                    // Non-string entries are dropped. When none remain, no message item is added.
                    val messages =
                        (dialogue.responds as List<*>).mapNotNull {
                            if (it is String) it else null
                        }
                    if (messages.isNotEmpty()) {
                        val messagesModel =
                            IMessagesItem(
                                messages = messages,
                                fromBot = true,
                                isBotVoiceMsg = fromVoice,
                                processedAt = date,
                                isEnabled = true,
                                isFromHistory = isHistory,
                            )
                        processTree.add(messagesModel)
                    }
                }
                // Carousel
                if (dialogue.respondType == "Carousel" && dialogue.responds is List<*>) {
                    (dialogue.responds as List<*>).forEach {
                        // Each carousel entry becomes its own item. Entries that are not JSON
                        // objects give null from buildCarousel and are skipped.
                        buildCarousel(it, date, isHistory)?.let { item -> processTree.add(item) }
                    }
                }
                // Form
                if (dialogue.respondType == "Form") {
                    // Normal forms need a list in responds, and custom forms need a single object.
                    // Any other formType, or the wrong shape, adds nothing.
                    val isNormalForm = dialogue.formType == "Normal"
                    if (isNormalForm && dialogue.responds is List<*>) {
                        // isSubmitted takes the isHistory flag, so a form rebuilt from history
                        // hides its submit button unless the dialogue's issubmit is false. Every
                        // process-tree form submits through the API.
                        addFormItems(
                            forms = dialogue.responds as List<*>,
                            dialogue = dialogue,
                            isSubmitted = isHistory,
                            targetList = processTree,
                            date = date,
                            inputId = response.inputId,
                            journeyId = response.journeyId,
                            languageCode = response.languageCode,
                            processTreeType = "Process_Tree",
                            msgId = response.msgId,
                            nodeId = response.nodeId,
                            channelName = sessionName,
                            journeyName = response.journeyName,
                            submitType = IChatFormItem.SubmitType.API,
                        )
                    } else if (dialogue.formType == "Custom" && dialogue.responds is LinkedTreeMap<*, *>) {
                        // For a custom form, the decoded customFormData becomes the form URL. Null
                        // data or a null decode result adds no item.
                        val customFormRespond = JsonHelper.fromJson(
                            Gson().toJson(dialogue.responds),
                            CustomFormRespond::class.java,
                        )
                        val model =
                            customFormRespond.customFormData?.let { TextDecoder.decode(it) }
                                ?.let { decoded ->
                                    // Width is given as a percentage string; keep the digits and cap the fraction at 1.
                                    val width =
                                        try {
                                            // The same percentage rule as form children applies:
                                            // "80%" gives 0.8, anything over 100 is capped at 1,
                                            // and missing or digit-free values give 0.
                                            val widthVal = customFormRespond.customFormAttribute?.width
                                                ?.replace("[^0-9]".toRegex(), "")?.toInt() ?: 0
                                            (widthVal / 100f).coerceAtMost(1f)
                                        } catch (_: Exception) {
                                            0f
                                        }
                                    // The box is shown unless the attributes explicitly set
                                    // showBox to false.
                                    val showBox =
                                        customFormRespond.customFormAttribute?.showBox ?: true
                                    IChatCustomFormItem(
                                        customFormUrl = decoded,
                                        width = width,
                                        showBox = showBox,
                                        processedAt = date,
                                        isEnabled = true,
                                        isFromHistory = isHistory,
                                    )
                                }
                        model?.let { processTree.add(it) }
                    }
                }
                // File
                if (dialogue.respondType == "File" && dialogue.responds is List<*>) {
                    (dialogue.responds as List<*>).filterIsInstance<LinkedTreeMap<*, *>>().forEach {
                        // Each file object is read as FileResponse. Entries that are not objects
                        // were already removed by filterIsInstance, and buildFileItem drops
                        // incomplete ones.
                        val fileData =
                            JsonHelper.fromJson(
                                Gson().toJson(it),
                                FileResponse::class.java,
                            )
                        buildFileItem(
                            response = fileData,
                            baseUrl = IMAGE_BASE_URL,
                            date = date,
                            isHistory = isHistory,
                        )?.let { item -> processTree.add(item) }
                    }
                }
                // URL
                if (dialogue.respondType == "URL" && dialogue.responds is List<*>) {
                    // All string URLs in the dialogue are grouped into a single item. A list with
                    // no strings adds nothing.
                    buildUrlItem(
                        payload = dialogue.responds as List<*>,
                        date = date,
                        isHistory = isHistory,
                    )?.let { item -> processTree.add(item) }
                }
                // Videos
                if (dialogue.respondType == "Video" && dialogue.responds is List<*>) {
                    (dialogue.responds as List<*>).filterIsInstance<LinkedTreeMap<*, *>>().forEach {
                        // Each video object is handled on its own, and buildVideoItem decides
                        // between an uploaded file and a linked video.
                        val videoData =
                            JsonHelper.fromJson(
                                Gson().toJson(it),
                                VideoResponse::class.java,
                            )
                        buildVideoItem(
                            response = videoData,
                            baseUrl = IMAGE_BASE_URL,
                            date = date,
                            isHistory = isHistory,
                        )?.let { item -> processTree.add(item) }
                    }
                }
                // Advanced URL
                if (dialogue.respondType == "Advanced URL" && dialogue.responds is LinkedTreeMap<*, *>) {
                    // An Advanced URL item is added only when both the link and its display text
                    // are present and non-blank.
                    val data = JsonHelper.fromJson(
                        Gson().toJson(dialogue.responds),
                        AdvancedUrlRespond::class.java,
                    )
                    if (!data.URLLink.isNullOrBlank() && !data.URLText.isNullOrBlank()) {
                        val item =
                            IAdvancedUrlItem(
                                urlLink = data.URLLink,
                                urlText = data.URLText,
                                processedAt = date,
                                isEnabled = true,
                                isFromHistory = isHistory,
                            )
                        processTree.add(
                            item,
                        )
                    }
                }
            }
        }
    }

    /**
     * Chooses the video item by videoType. "file" needs a name and plays the base address plus
     * that name, showing title and description with the file size. "url" needs filePath, which
     * becomes a YouTube item used as given without the base address. Any other type, or a missing
     * required field, returns null.
     */
    fun buildVideoItem(
        response: VideoResponse,
        baseUrl: String,
        date: Date?,
        isHistory: Boolean,
    ): IChatItem? {
        if (response.videoType == "file" && !response.name.isNullOrBlank()) {
            return IVideoItem(
                mediaName = response.title,
                mediaFormat = response.description,
                mediaSize = response.fileSize,
                uri = baseUrl + response.name,
                processedAt = date,
                isEnabled = true,
                isFromHistory = isHistory,
            )
        } else if (response.videoType == "url" && !response.filePath.isNullOrBlank()) {
            return IYouTubeVideoItem(
                videoTitle = response.title,
                videoDescription = response.description,
                videoUrl = response.filePath,
                processedAt = date,
                isEnabled = true,
                isFromHistory = isHistory,
            )
        }
        return null
    }

    /**
     * Builds a file item only when name, format and size are all present, and returns null
     * otherwise. fileName holds the full address, made of the base URL plus the name, rather than
     * the bare name.
     */
    fun buildFileItem(
        response: FileResponse,
        baseUrl: String,
        date: Date?,
        isHistory: Boolean,
    ): IChatItem? {
        val fileSize = response.fileSize
        if (!response.name.isNullOrBlank() && !response.fileFormat.isNullOrBlank() && fileSize != null) {
            return IFileItem(
                fileName = baseUrl + response.name,
                fileSize = fileSize.toLong(),
                fileFormat = response.fileFormat,
                processedAt = date,
                isEnabled = true,
                isFromHistory = isHistory,
            )
        }
        return null
    }

    /**
     * Collects the string entries of the payload into one URL item, preserving order. Returns null
     * when none are strings.
     */
    fun buildUrlItem(
        payload: List<*>,
        date: Date?,
        isHistory: Boolean,
    ): IChatItem? {
        val urls = payload.mapNotNull {
            if (it is String) it else null
        }
        if (urls.isNotEmpty()) {
            return IUrlsItem(
                urls = urls,
                processedAt = date,
                isEnabled = true,
                isFromHistory = isHistory,
            )
        }
        return null
    }

    /**
     * Builds one row of button options when the response's fields are set to display as Button.
     * Each label prefers translatedText over text and is passed through TextDecoder, and fields
     * whose label decodes to null are dropped. Each option carries an IField that copies the field
     * and the response's journey, message and node identifiers, so a tap can be sent back with
     * context. No surviving options means no item.
     */
    fun addButtonItems(
        response: Response,
        processTree: ArrayList<IChatItem>,
        resBy: String?,
        date: Date?,
        isHistory: Boolean,
    ) {
        // Button
        val displayField = response.fields
        // The safe-call comparison is true only when fields is non-null, which is what lets the
        // block below run without further null checks.
        if (displayField?.displayAs == "Button") {
            val buttonOptions = ArrayList<IChatItemOption>()
            val fields = displayField?.fields.orEmpty()
            fields.forEach {
                // The translated text wins when present. The raw text is used only when
                // translatedText is null, even if the translation is blank.
                val decoded =
                    (it.translatedText ?: it.text)?.let { text -> TextDecoder.decode(text) }
                if (decoded != null) {
                    val field =
                        IField(
                            translatedText = it.translatedText,
                            id = it.id,
                            text = it.text,
                            type = it.type,
                            intent = it.intent,
                            entity = it.entity,
                            desc = it.desc,
                            inputId = response.inputId,
                            journeyId = response.journeyId,
                            journeyName = response.journeyName,
                            nodeId = response.nodeId,
                            msgId = response.msgId,
                            languageSelection = it.languageSelection == true,
                            languageCode = it.languageCode,
                        )
                    buttonOptions.add(IChatItemOption(decoded, false, field))
                }
            }
            if (buttonOptions.isNotEmpty()) {
                // The row is marked as from the bot only when resBy is "bot". Live responses
                // always pass "bot", while history rows pass the record's sender.
                val multipleOptionsItem =
                    IMultipleOptionsItem(
                        options = buttonOptions,
                        optionsStyle = IOptionsStyle.BUTTON,
                        selectedOption = null,
                        processedAt = date,
                        fromBot = resBy == "bot",
                        isFromHistory = isHistory,
                    )
                processTree.add(multipleOptionsItem)
            }
        }
    }

    /**
     * Builds a carousel item from one JSON object and returns null for any other value. Each
     * card's base64 image is decoded to a Bitmap, and a card keeps a null image when decoding
     * fails rather than being dropped. Button data and variable mappings are copied into internal
     * types, and null lists stay null.
     */
    fun buildCarousel(
        rawCarousel: Any?,
        date: Date?,
        isHistory: Boolean,
    ): IChatItem? {
        if (rawCarousel is LinkedTreeMap<*, *>) {
            val result = JsonHelper.fromJson(
                Gson().toJson(rawCarousel),
                CarousalImagesData::class.java,
            )
            val dataList: List<ICarousalData>? =
                result.carouselData?.map { data ->
                    // Strip the data URI prefix before decoding the base64 image.
                    val decodedImage: Bitmap? =
                        try {
                            // Everything after the first comma is kept, so "prefix,XYZ" gives
                            // "XYZ". Without a comma, indexOf returns -1 and the whole string is
                            // used.
                            val pureBase64Encoded = data.imageData?.let { it.substring(it.indexOf(",") + 1) }
                            val decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT)
                            // BitmapFactory returns null for bytes that are not a decodable image.
                            // Invalid base64 throws and is caught, so either failure leaves image
                            // null.
                            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        } catch (_: Exception) {
                            null
                        }
                    // Each button keeps its name, type and data. Its variables map a mapTo key to
                    // a variable name, copied pair by pair.
                    val carousalButtonData = data.buttonData?.map { buttonData ->
                        val variableList: List<ICarousalButtonVariable>? =
                            buttonData.variables?.map {
                                ICarousalButtonVariable(it.mapTo, it.variable)
                            }
                        ICarousalButtonData(
                            buttonName = buttonData.buttonName,
                            buttonType = buttonData.buttonType,
                            data = buttonData.data,
                            variables = variableList,
                        )
                    }
                    ICarousalData(
                        name = data.imageName,
                        image = decodedImage,
                        imageDetails = data.imageDetails,
                        buttonData = carousalButtonData,
                    )
                }
            val data =
                ICarousalDataContainer(
                    name = result.name,
                    carousalImagesData = dataList,
                    action = result.action,
                )

            // The item is returned even when carouselData was null, in which case the container
            // holds a null list.
            return IDialogueCarousalItem(
                carousalData = data,
                processedAt = date,
                isEnabled = true,
                isFromHistory = isHistory,
            )
        }
        return null
    }

    /**
     * Returns the first non-blank string stored under the variable across the dialogue's selected
     * field maps, scanning them in order. It returns null for a null variable, a null dialogue,
     * non-map entries, non-string values, or when only blank values exist.
     */
    fun findSelectedFieldValue(
        dialogue: Dialogue?,
        variable: String?,
    ): String? {
        if (variable == null) return null
        dialogue?.selectedFieldsVal?.forEach { field ->
            if (field is LinkedTreeMap<*, *>) {
                val fields = field as Map<String, *>
                if (fields.containsKey(variable) && fields[variable] is String) {
                    val value = fields[variable] as String
                    if (value.isNotBlank()) {
                        return value
                    }
                }
            }
        }
        return null
    }

    /**
     * Builds at most one conflict item, made of a message followed by the candidate FAQs, each
     * with its question and FAQ and journey IDs. It returns an empty list, not null, when the
     * message is blank or the FAQ list is missing or empty, and callers pass that empty list on as
     * their result.
     */
    fun buildConflictItems(
        payload: Any?,
        date: Date?,
        isHistory: Boolean,
    ): ArrayList<IChatItem> {
        val items = ArrayList<IChatItem>()
        val response =
            JsonHelper.fromJson(
                Gson().toJson(payload),
                ConflictResponse::class.java,
            )
        val message = response.conflictMessage
        val faqList = response.faqList
        if (!message.isNullOrBlank() && !faqList.isNullOrEmpty()) {
            val conflicts =
                faqList.map {
                    IChatConflictChildItem(question = it.question, faqId = it.FAQID, journeyId = it.journeyID)
                }
            val item =
                IChatConflictItem(
                    message = message,
                    conflicts = conflicts,
                    processedAt = date,
                    isEnabled = true,
                    isFromHistory = isHistory,
                )
            items.add(item)
        }
        return items
    }

    /**
     * Flattens an FAQ payload that is a list of lists into FaqResponse objects, in order.
     * Top-level entries that are not lists are ignored. A conversion failure stops the loop but
     * keeps whatever was parsed before it, and an empty result is returned as null.
     */
    fun parseFaqResponses(payload: List<*>): List<FaqResponse>? {
        val list = ArrayList<FaqResponse>()
        try {
            payload.forEach {
                if (it is List<*>) {
                    it.forEach { any ->
                        val faqResponses = Gson().fromJson(Gson().toJson(any), FaqResponse::class.java)
                        list.add(faqResponses)
                    }
                }
            }
        } catch (_: Exception) {
        }
        return list.takeIf { it.isNotEmpty() }
    }

    /**
     * Maps each FAQ response to items by its respondWith type, checking the payload shape as it
     * goes. Text needs a list, Image, Video, File and Carousel need an object, and URL needs a
     * list. Results keep FAQ order, and an empty result is null.
     */
    fun parseFaqItems(
        payload: List<*>,
        date: Date?,
        isHistory: Boolean,
        fromVoice: Boolean,
    ): List<IChatItem>? {
        val processTree = ArrayList<IChatItem>()
        val response = parseFaqResponses(payload)
        if (response != null) {
            for (respond in response) {
                // Text message
                if (respond.respondWith == "Text" && respond.responseMsg is List<*>) {
                    // Here the text item is added even when no string survives the filter, and
                    // isMessageBreak is set to false for FAQ text.
                    val messages =
                        (respond.responseMsg as List<*>).mapNotNull {
                            if (it is String) it else null
                        }
                    val messagesModel =
                        IMessagesItem(
                            messages = messages,
                            fromBot = true,
                            isBotVoiceMsg = fromVoice,
                            processedAt = date,
                            isMessageBreak = false,
                            isEnabled = true,
                            isFromHistory = isHistory,
                        )
                    processTree.add(messagesModel)
                }

                if (respond.respondWith == "Image" && respond.responseMsg is LinkedTreeMap<*, *>) {
                    val imageData =
                        JsonHelper.fromJson(
                            Gson().toJson(respond.responseMsg),
                            FileResponse::class.java,
                        )
                    val imageName = imageData.name
                    // The image is shown only when it has a name, which is resolved against the
                    // base address.
                    if (!imageName.isNullOrBlank()) {
                        processTree.add(
                            IImageItem(
                                uri = IMAGE_BASE_URL + imageData.name,
                                processedAt = date,
                                isEnabled = true,
                                isFromHistory = isHistory,
                            ),
                        )
                    }
                }
                if (respond.respondWith == "Video" && respond.responseMsg is LinkedTreeMap<*, *>) {
                    val videoData =
                        JsonHelper.fromJson(
                            Gson().toJson(respond.responseMsg),
                            VideoResponse::class.java,
                        )
                    val item =
                        buildVideoItem(
                            response = videoData,
                            baseUrl = IMAGE_BASE_URL,
                            date = date,
                            isHistory = isHistory,
                        )
                    item?.let { processTree.add(it) }
                }
                if (respond.respondWith == "File" && respond.responseMsg is LinkedTreeMap<*, *>) {
                    val fileData =
                        JsonHelper.fromJson(
                            Gson().toJson(respond.responseMsg),
                            FileResponse::class.java,
                        )
                    val item =
                        buildFileItem(
                            response = fileData,
                            baseUrl = IMAGE_BASE_URL,
                            date = date,
                            isHistory = isHistory,
                        )
                    item?.let { processTree.add(it) }
                }
                if (respond.respondWith == "URL" && respond.responseMsg is List<*>) {
                    val item =
                        buildUrlItem(
                            payload = respond.responseMsg as List<*>,
                            date = date,
                            isHistory = isHistory,
                        )
                    item?.let { processTree.add(it) }
                }
                // An FAQ carousel is a single object, while a process-tree carousel is a list of
                // objects.
                if (respond.respondWith == "Carousel" && respond.responseMsg is LinkedTreeMap<*, *>) {
                    buildCarousel(respond.responseMsg, date, isHistory)?.let { processTree.add(it) }
                }
            }
        }
        return processTree.takeIf { processTree.isNotEmpty() }
    }

    /**
     * Builds the tabular view in three parts: dialogues marked "before", then the table, then
     * dialogues marked "after". Dialogues with any other position are left out. The table is built
     * only when headings are non-empty and have the same count as enHeadings. An empty result is
     * null.
     */
    fun parseTabularInfo(
        payload: LinkedTreeMap<*, *>,
        date: Date?,
        isHistory: Boolean,
        fromVoice: Boolean,
    ): List<IChatItem>? {
        val processTree = ArrayList<IChatItem>()
        val tabularInfoResponse =
            JsonHelper.fromJson(
                Gson().toJson(payload),
                TabularInfoResponse::class.java,
            )
        val dialogues = ArrayList<Dialogue>()
        // All dialogue sets are flattened into one list so the before and after filters can keep
        // payload order across sets.
        tabularInfoResponse.dialogues?.forEach { dialogues.addAll(it) }
        dialogues.filter { it.respondPosition == "before" }.forEach {
            addDialogueMessages(
                dialogue = it,
                date = date,
                isHistory = isHistory,
                processTree = processTree,
                fromVoice = fromVoice,
            )
        }

        val tabularInfoHeadings = tabularInfoResponse.headings
        // The two heading lists are matched by index. For example, headings "Ciudad" and "Estado"
        // paired with English headings "City" and "State" give two columns. A mismatch in count
        // drops the table but keeps the dialogue messages.
        if (!tabularInfoHeadings.isNullOrEmpty() &&
            tabularInfoHeadings.size == tabularInfoResponse.enHeadings?.size
        ) {
            val iResponseParams =
                ITabularInfoResponseParams(
                    search = tabularInfoResponse.responseParams?.search,
                    searchLocation = tabularInfoResponse.responseParams?.searchLocation,
                    select = tabularInfoResponse.responseParams?.select,
                    submit = tabularInfoResponse.responseParams?.submit,
                )
            val tabularChildItems = ArrayList<ITabularInfoChildItem>()
            // The English heading is the key used to pull that column's options out of the raw
            // payload.
            tabularInfoResponse.enHeadings?.forEachIndexed { index, s ->
                tabularChildItems.add(
                    ITabularInfoChildItem(
                        heading = tabularInfoHeadings[index],
                        enHeading = s,
                        items = buildDropDownItems(s, payload),
                    ),
                )
            }
            // Latitude and longitude are read only when the map is enabled. Unparseable strings
            // become null rather than failing the item.
            val tabularItem =
                ITabularInfoItem(
                    responseParams = iResponseParams,
                    data = tabularChildItems,
                    inputId = tabularInfoResponse.inputId,
                    isMapEnabled = tabularInfoResponse.isMapEnabled ?: false,
                    journeyId = tabularInfoResponse.journeyId,
                    journeyName = tabularInfoResponse.jrName,
                    languageCode = tabularInfoResponse.languageCode,
                    messageType = tabularInfoResponse.messageType,
                    msgId = tabularInfoResponse.msgId,
                    responseId = tabularInfoResponse.responseId,
                    lat = if (tabularInfoResponse.isMapEnabled == true) tabularInfoResponse.latitude?.toDoubleOrNull() else null,
                    lng = if (tabularInfoResponse.isMapEnabled == true) tabularInfoResponse.longitude?.toDoubleOrNull() else null,
                    processedAt = date,
                    isFromHistory = isHistory,
                )
            processTree.add(tabularItem)
        }
        dialogues.filter { it.respondPosition == "after" }.forEach {
            addDialogueMessages(
                dialogue = it,
                date = date,
                isHistory = isHistory,
                processTree = processTree,
                fromVoice = fromVoice,
            )
        }
        return processTree.takeIf { it.isNotEmpty() }
    }

    /**
     * Returns the drop-down options for one column. The list always starts with an empty (null,
     * null) entry, so a column with three payload values has four options, and a column missing
     * from the payload has only the empty one.
     */
    fun buildDropDownItems(
        enHeading: String,
        payload: LinkedTreeMap<*, *>,
    ): List<ITabularDropDownItem> {
        val dropDownItems = ArrayList<ITabularDropDownItem>()
        dropDownItems.add(ITabularDropDownItem(null, null))
        // The payload is read as a string-keyed map because the column's values sit at the top
        // level under the English heading.
        val tabularDropDown = (payload as Map<String, *>)[enHeading]
        if (payload.containsKey(enHeading) && tabularDropDown is List<*>) {
            tabularDropDown.forEach {
                val tabularDropDownItem =
                    JsonHelper.fromJson(
                        Gson().toJson(it),
                        TabularDopDownItem::class.java,
                    )
                dropDownItems.add(
                    ITabularDropDownItem(
                        enVal = tabularDropDownItem.enVal,
                        transVal = tabularDropDownItem.transVal,
                    ),
                )
            }
        }
        return dropDownItems
    }

    /**
     * Adds the items for one tabular-info dialogue according to respondWith. Unlike the
     * process-tree path, Text and URL here expect a single string, while Image, Video, File and
     * Carousel expect an object. A shape mismatch adds nothing.
     */
    fun addDialogueMessages(
        dialogue: Dialogue,
        date: Date?,
        isHistory: Boolean,
        processTree: ArrayList<IChatItem>,
        fromVoice: Boolean,
    ) {
        if (dialogue.respondWith == "Text" && dialogue.responseMsg is String) {
            val messages = listOf(dialogue.responseMsg as String)
            val messagesModel =
                IMessagesItem(
                    messages = messages,
                    fromBot = true,
                    isBotVoiceMsg = fromVoice,
                    processedAt = date,
                    isEnabled = true,
                    isFromHistory = isHistory,
                )
            processTree.add(messagesModel)
        }

        if (dialogue.respondWith == "Image" && dialogue.responseMsg is LinkedTreeMap<*, *>) {
            val imageData =
                JsonHelper.fromJson(
                    Gson().toJson(dialogue.responseMsg),
                    FileResponse::class.java,
                )
            // An image without a name is skipped, and a named one is resolved against the base
            // address.
            if (!imageData.name.isNullOrBlank()) {
                processTree.add(
                    IImageItem(
                        uri = IMAGE_BASE_URL + imageData.name,
                        processedAt = date,
                        isEnabled = true,
                        isFromHistory = isHistory,
                    ),
                )
            }
        }
        if (dialogue.respondWith == "Video" && dialogue.responseMsg is LinkedTreeMap<*, *>) {
            val videoData =
                JsonHelper.fromJson(
                    Gson().toJson(dialogue.responseMsg),
                    VideoResponse::class.java,
                )
            buildVideoItem(
                response = videoData,
                baseUrl = IMAGE_BASE_URL,
                date = date,
                isHistory = isHistory,
            )?.let { processTree.add(it) }
        }
        if (dialogue.respondWith == "File" && dialogue.responseMsg is LinkedTreeMap<*, *>) {
            val fileData =
                JsonHelper.fromJson(
                    Gson().toJson(dialogue.responseMsg),
                    FileResponse::class.java,
                )
            buildFileItem(
                response = fileData,
                baseUrl = IMAGE_BASE_URL,
                date = date,
                isHistory = isHistory,
            )?.let { processTree.add(it) }
        }
        // The single URL string becomes a one-entry URL item.
        if (dialogue.respondWith == "URL" && dialogue.responseMsg is String) {
            processTree.add(
                IUrlsItem(
                    urls = listOf(dialogue.responseMsg as String),
                    processedAt = date,
                    isEnabled = true,
                    isFromHistory = isHistory,
                ),
            )
        }
        if (dialogue.respondWith == "Carousel" && dialogue.responseMsg is LinkedTreeMap<*, *>) {
            buildCarousel(dialogue.responseMsg, date, isHistory)?.let { processTree.add(it) }
        }
    }

    /**
     * Converts a media attachment into one image item. A user attachment becomes an image with its
     * caption text and is disabled. A bot attachment becomes an enabled image without text. A null
     * or partial attachment still yields an item with null fields.
     */
    fun buildMediaItem(
        response: Any?,
        isUserMsg: Boolean,
        processedAt: Date?,
    ): IChatItem {
        val attachmentResponse =
            Gson().fromJson(
                Gson().toJson(response),
                PhotoResponse::class.java,
            )
        val mediaUrl: String? = attachmentResponse?.mediaUrl
        val mediaText: String? = attachmentResponse?.mediaText
        return if (isUserMsg) {
            IImageWithTextItem(
                uri = mediaUrl,
                msg = mediaText,
                processedAt = processedAt,
                isEnabled = false,
            )
        } else {
            IImageItem(
                uri = mediaUrl,
                processedAt = processedAt,
                isEnabled = true,
            )
        }
    }

    /**
     * Wraps a status message string with a live-chat state picked from responseType. Unknown or
     * null types map to IDLE. Returns null when the response is not a string.
     */
    fun buildLiveChatStatus(
        response: Any?,
        responseType: String?,
    ): IChatItem? {
        val msg = response as? String ?: return null
        val status =
            when (responseType) {
                "live_agents_queued" -> ILiveChatStatus.QUEUED
                "live_agents_unavailable" -> ILiveChatStatus.UNAVAILABLE
                "agent_team" -> ILiveChatStatus.READY
                "live_disconnect" -> ILiveChatStatus.DISCONNECTED
                "live_connected" -> ILiveChatStatus.CONNECTED
                else -> ILiveChatStatus.IDLE
            }
        return ILiveChatStatusItem(
            msg = msg,
            liveStatus = status,
        )
    }

    /**
     * Merges an agent connect response into ILiveChatData. Agent fields prefer agentDetails, and
     * user and session fields prefer data, with the top-level response as the fallback in each
     * case. Fields that exist only in agentDetails stay null when it is missing.
     */
    fun buildLiveChatData(response: AgentConnectResponse): ILiveChatData {
        val agent = response.agentDetails
        val data = response.data
        return ILiveChatData(
            agentEmailId = agent?.agentEmailId ?: response.agentEmailId,
            agentIntId = agent?.agentIntId ?: response.agentIntId,
            agentIntName = agent?.agentIntName ?: response.agentName,
            agentLangCode = agent?.agentLangCode ?: response.agentLangCode,
            agentName = agent?.agentName,
            agentSessionId = agent?.agentSessionId,
            agentTeam = agent?.agentTeam,
            availableChats = agent?.availableChats,
            botId = agent?.botId ?: data?.botId ?: response.userIntId,
            channel = data?.channel ?: response.channel,
            chattingWith = agent?.chattingWith,
            currentChatCount = agent?.currentChatCount,
            imageName = agent?.imageName,
            isAvailable = agent?.isAvailable,
            maxChatCount = agent?.maxChatCount,
            onBreak = agent?.onBreak,
            resolved = response.resolved,
            role = agent?.role,
            roomId = agent?.roomId ?: response.roomId,
            shortMessage = agent?.shortMessage,
            userIntId = data?.userIntId ?: response.userIntId,
            userIntName = data?.userIntName ?: response.userIntName,
            userTeam = agent?.agentTeam,
            currentSessionId = data?.currentSessionId ?: response.currentSessionId,
            sessionId = data?.sessionId ?: response.sessionId,
            userId = data?.userId ?: response.userId,
            userName = data?.userName ?: response.userName,
            userLangCode = response.userLangCode,
            userTeamData = data?.userTeam ?: response.userTeam,
        )
    }

    /**
     * The base address is shared by all instances. Media, file, video and upload names are
     * appended to it by plain concatenation with no separator added, so the slash at the end of
     * the constant is what divides base and name.
     */
    companion object {
        // Base address that relative media names from the bot backend are resolved against.
        private const val IMAGE_BASE_URL = "https://media.example:8080/dmp_backend/"
    }
}
