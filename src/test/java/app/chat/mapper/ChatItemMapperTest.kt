/*
 * Unit tests for ChatItemMapper, which turns bot replies, history records, feedback responses and
 * live chat forms into chat items, and for TextDecoder. Test JSON is written with single quotes
 * and converted by j(). Replies are parsed with Gson, and the raw string is also passed to
 * parseResponse. The assertions pin the order and types of the items built, which language and
 * percent-decoding rules apply, how saved form values select options, and which bad inputs are
 * dropped. In some cases a bad input makes the whole result null, such as an undecodable text or
 * mismatched headings.
 */
package app.chat.mapper

import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.ChatResponse
import ai.lanromex.openbot.model.pojos.external.apiresponses.history.ChatData
import ai.lanromex.openbot.model.pojos.external.apiresponses.livechat.UserFeedbackResponse
import ai.lanromex.openbot.model.pojos.internal.chat.*
import ai.lanromex.openbot.model.pojos.internal.history.*
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatData
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatDataContainer.ILiveChatStatus
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatFeedbackAdditionalQuestion
import ai.lanromex.openbot.model.pojos.internal.livechat.ILiveChatForm
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import text.TextDecoder

@RunWith(RobolectricTestRunner::class)
class ChatItemMapperTest {
    private val mapper = ChatItemMapper()

    /**
     * Every single quote becomes a double quote, so test strings cannot contain apostrophes.
     */
    private fun j(s: String) = s.replace('\'', '"')
    private fun reply(s: String) = Gson().fromJson(j(s), ChatResponse::class.java)
    /**
     * Passes the parsed reply, its raw JSON, the "web" channel and a language, which defaults to
     * "en".
     */
    private fun parse(s: String, lang: String = "en") = mapper.parseResponse(reply(s), j(s), "web", lang)
    private fun record(s: String) = mapper.parseChatData(Gson().fromJson(j(s), ChatData::class.java), "web")
    private fun feedback(s: String) = Gson().fromJson(j(s), UserFeedbackResponse::class.java)
    /**
     * Wraps dialogue entries in a Process_Tree reply with node 4 and journey "jr1". The button
     * test checks that these values are copied onto options.
     */
    private fun tree(dialogues: String) =
        parse("{'response_type':'Process_Tree','response':{'node_id':4,'journey_id':'jr1','dialogues':[[$dialogues]]}}")!!
    /**
     * Compares items by simple class name, which checks both their types and their order.
     */
    private fun names(items: List<IChatItem>?) = items!!.map { it::class.simpleName }

    @Test
    fun parseResponseTextUsesTranslation() {
        // In French the response_in_fr text is chosen and percent-decoded. %20 becomes a space,
        // %C3%A0 becomes "à", and "+" is kept as a plus, not turned into a space.
        val items = parse("{'response_type':'text','response':'Hi','response_in_fr':'Bonjour%20%C3%A0+vous'}", "fr")!!
        val item = items.single() as IMessageItem
        assertEquals("Bonjour à+vous", item.response)
        assertTrue(item.isBotItem)
    }

    @Test
    fun translationOnlyWhenString() {
        // A translation that is not a string, or is for another language, is ignored, and the
        // plain response is used.
        assertEquals("Hi", (parse("{'response_type':'text','response':'Hi','response_in_fr':5}", "fr")!![0] as IMessageItem).response)
        assertEquals("Hi", (parse("{'response_type':'text','response':'Hi','response_in_de':'Hallo'}", "fr")!![0] as IMessageItem).response)
        // A response that cannot be percent-decoded makes the whole result null.
        assertNull(parse("{'response_type':'text','response':'%zz'}"))
        // With no raw JSON the plain response is still returned.
        assertEquals("Hi", (mapper.parseResponse(reply("{'response_type':'text','response':'Hi'}"), null, "web", "en")!![0] as IMessageItem).response)
    }

    @Test
    fun parseResponseProcessTree() {
        val items = parse(
            "{'response_type':'Process_Tree','query_type':'voice','response':{'input_id':'in1','journey_id':'jr1','msg_id':'m1','node_id':4,'dialogues':[[" +
                "{'respond_type':'Image','responds':'a.png'}," +
                "{'respond_type':'Text','responds':['Hello',3]}," +
                "{'respond_type':'Carousel','responds':[{'name':'C','carousel_data':[{'image_name':'i1'}]},'skip']}," +
                "{'respond_type':'Form','form_type':'Normal','responds':[{'children':[{'type':'text','labelname':'Name'}]}],'on_submit':{'en_val':'Send','trans_val':'Envoyer'}}," +
                "{'respond_type':'Form','form_type':'Custom','responds':{'custom_form_data':'https%3A%2F%2Fform.example%2Fx','custom_form_attribute':{'width':'50%','show_box':false}}}," +
                "{'respond_type':'File','responds':[{'name':'d.pdf','file_format':'pdf','file_size':12}]}," +
                "{'respond_type':'URL','responds':['https://u.example',1]}," +
                "{'respond_type':'Video','responds':[{'video_type':'file','name':'v.mp4','title':'T','file_size':5},{'video_type':'url','file_path':'https://yt.example/v'}]}," +
                "{'respond_type':'Advanced URL','responds':{'urllink':'https://a.example','urltext':'Open'}}" +
                "]],'fields':{'display_as':'Button','fields':[{'id':'b1','text':'Yes%20please'},{'id':'b2','text':'%zz'}]}}}",
        )!!
        // Nine dialogue entries plus the button fields give eleven items. The Video entry yields
        // two: a file video and a URL video. Non-string or non-object elements such as 3, 'skip'
        // and 1 add no items of their own.
        assertEquals(
            listOf("IImageItem", "IMessagesItem", "IDialogueCarousalItem", "IChatFormItem", "IChatCustomFormItem", "IFileItem",
                "IUrlsItem", "IVideoItem", "IYouTubeVideoItem", "IAdvancedUrlItem", "IMultipleOptionsItem"),
            names(items),
        )
        // The image path is kept at the end of a built URI.
        assertTrue((items[0] as IImageItem).uri!!.endsWith("/a.png"))
        val text = items[1] as IMessagesItem
        assertEquals(listOf("Hello"), text.messages)
        // A query_type of voice marks the text as a bot voice message.
        assertTrue(text.isBotVoiceMsg)
        val form = items[3] as IChatFormItem
        // With language "en" the submit label is the en_val.
        assertEquals("Send", form.submitText)
        assertEquals("Name", (form.formItems.single().items.single() as IFormTextItem).label)
        val custom = items[4] as IChatCustomFormItem
        // The custom form URL is percent-decoded, and a width of "50%" becomes 0.5.
        assertEquals("https://form.example/x", custom.customFormUrl)
        assertEquals(0.5f, custom.width)
        assertFalse(custom.showBox)
        assertTrue((items[7] as IVideoItem).uri.endsWith("/v.mp4"))
        assertEquals("https://yt.example/v", (items[8] as IYouTubeVideoItem).videoUrl)
        val buttons = items[10] as IMultipleOptionsItem
        assertTrue(buttons.isBotItem)
        // The option whose text fails to decode is dropped, leaving one, and "Yes%20please" is
        // decoded. Its data carries the node id 4 and journey "jr1" from the reply.
        val option = buttons.options.single()
        assertEquals("Yes please", option.text)
        assertEquals(4, (option.data as IField).nodeId)
        assertEquals("jr1", (option.data as IField).journeyId)
    }

    @Test
    fun parseResponseConflicts() {
        val item = parse(
            "{'response_type':'conflicts','response':{'conflict_message':'Which?','faq_list':[{'question':'Q1','faqid':'7','journey_id':'J1'}]}}",
        )!!.single() as IChatConflictItem
        assertEquals("Which?", item.message)
        val child = item.conflicts.single()
        // Each child keeps its question, FAQ id and journey id.
        assertEquals(listOf("Q1", "7", "J1"), listOf(child.question, child.faqId, child.journeyId))
    }

    @Test
    fun parseResponseFaq() {
        val items = parse(
            "{'response_type':'FAQ','response':[[{'respond_with':'Text','response_msg':['A1']},{'respond_with':'URL','response_msg':['https://u.example']}]]}",
        )
        // FAQ replies use respond_with and response_msg. Each entry becomes its own item type in
        // order.
        assertEquals(listOf("IMessagesItem", "IUrlsItem"), names(items))
        assertEquals(listOf("A1"), (items!![0] as IMessagesItem).messages)
    }

    @Test
    fun parseResponseTabularInfo() {
        val items = parse(
            "{'response_type':'tabular_info','response':{'headings':['Ville'],'en_headings':['City'],'is_map_enabled':true,'latitude':'1.5','longitude':'x'," +
                "'City':[{'en_val':'Paris','trans_val':'Paris FR'}],'dialogues':[[" +
                "{'respond_position':'after','respond_with':'Text','response_msg':'after'}," +
                "{'respond_position':'before','respond_with':'Text','response_msg':'before'}]]}}",
        )!!
        // respond_position places each text before or after the table, whatever its order in the
        // array.
        assertEquals(listOf("IMessagesItem", "ITabularInfoItem", "IMessagesItem"), names(items))
        assertEquals(listOf("before"), (items[0] as IMessagesItem).messages)
        val table = items[1] as ITabularInfoItem
        assertEquals(1.5, table.lat!!, 0.0)
        // A latitude of "1.5" parses to a number, while the unparseable longitude "x" becomes null
        // instead of failing the item.
        assertNull(table.lng)
    }

    @Test
    fun tabularPairsHeadingsAndKeepsEmptyFirstRow() {
        val child = (parse(
            "{'response_type':'tabular_info','response':{'headings':['Ville'],'en_headings':['City'],'City':[{'en_val':'Paris','trans_val':'Paris FR'}]}}",
        )!!.single() as ITabularInfoItem).data.single()
        // A heading pairs with the English heading at the same index, and rows are looked up under
        // the English heading, here "City".
        assertEquals("Ville", child.heading)
        assertEquals("City", child.enHeading)
        // The row list starts with an empty entry, whose transVal is null, ahead of the real row.
        assertEquals(listOf(null, "Paris FR"), child.items!!.map { it.transVal })
        // Two headings but one English heading makes the whole result null.
        assertNull(parse("{'response_type':'tabular_info','response':{'headings':['A','B'],'en_headings':['A']}}"))
    }

    @Test
    fun extractJourneyTexts() {
        val tree = reply(
            "{'response_type':'Process_Tree','response':{'dialogues':[[{'respond_type':'Journey','responds':'j1'},{'respond_type':'Journey','responds':['x']},{'respond_type':'Text','responds':'t'}]]}}",
        )
        // Only Journey entries whose value is a string count. The list ['x'] and the Text entry
        // are skipped.
        assertEquals(listOf("j1"), mapper.extractJourneyTexts(tree))
        val faq = reply("{'response_type':'FAQ','response':[[{'respond_with':'Journey','response_msg':'j2'},{'respond_with':'Text','response_msg':'t'}]]}")
        // The FAQ form of the reply is searched the same way, using respond_with and response_msg.
        assertEquals(listOf("j2"), mapper.extractJourneyTexts(faq))
    }

    @Test
    fun parseChatData() {
        // From the list, only the non-empty string "Hi" survives, giving one item. The empty
        // string and the number are dropped.
        val text = record("{'res_time':'2024-01-02T03:04:05.000000','res_by':'bot','response_type':'text','response':['Hi','',7]}")!!.single() as IMessageItem
        assertEquals("Hi", text.response)
        assertTrue(text.isHistoryItem)
        assertEquals(1704164645000L, text.date!!.time)
        // Microseconds are cut to milliseconds, so .123456 adds 123 to the whole-second value
        // checked above.
        val micro = record("{'res_time':'2024-01-02T03:04:05.123456','res_by':'bot','response_type':'text','response':'Hi'}")!!.single()
        assertEquals(1704164645123L, micro.date!!.time)
        // A user media record becomes an image-with-text item built from the media URL and its
        // caption.
        val media = record("{'res_by':'user','response_type':'media','user_input':{'media_url':'http://x/p.png','media_text':'cap'}}")!!.single() as IImageWithTextItem
        assertEquals(listOf("http://x/p.png", "cap"), listOf(media.uri, media.msg))
        val status = record("{'res_by':'bot','response_type':'live_connected','response':'Agent joined'}")!!.single() as ILiveChatStatusItem
        // In history, a live_connected record maps to IDLE, unlike buildLiveChatStatus, which maps
        // the same type to CONNECTED.
        assertEquals(ILiveChatStatus.IDLE, status.liveStatus)
    }

    @Test
    fun buildFeedbackItemAsksFollowUpQuestion() {
        val question = mapper.buildFeedbackItem(
            ILiveChatData(userId = "u"),
            feedback(
                "{'end_csat':false,'type':'additional_question','is_positive':true,'message':[{'additional_question':'x','response_type':'text','response':'no'}," +
                    "{'additional_question':'additional_question','response_type':'text','response':'Why?'}]}",
            ),
        ) as ILiveChatFeedbackAdditionalQuestion
        // The question comes from the message whose additional_question equals
        // "additional_question". The first message is not used as the question, but both are kept.
        assertEquals("Why?", question.question)
        // The sentiment comes from is_positive.
        assertEquals(true, question.sentimentType)
        assertEquals(2, question.additionalQuestions!!.size)
    }

    @Test
    fun csatBranches() {
        val data = ILiveChatData(userId = "u")
        val done = mapper.buildFeedbackItem(
            data,
            feedback(
                "{'end_csat':true,'type':'csat_response','message':[{'response_type':'text','csat_response':'csat_text','response':'Thanks'}," +
                    "{'response_type':'media','csat_response':'csat_media','response':{'media_type':'image','media_url':'http://i'}}," +
                    "{'response_type':'media','csat_response':'csat_media','response':{'media_type':'video'}}," +
                    "{'response_type':'text','csat_response':'csat_media','response':'skip'}]}",
            ),
        ) as ILiveChatDataContainer
        // With end_csat true, the result is a container that marks the chat DISCONNECTED and keeps
        // the same data instance.
        assertEquals(ILiveChatStatus.DISCONNECTED, done.status)
        assertSame(data, done.data)
        // Four messages give two items. The video has no URL, and the text item labelled
        // csat_media does not match its type, so both are dropped.
        assertEquals(listOf("IMessageItem", "IImageItem"), names(done.items))
        assertTrue((done.items!![0] as IMessageItem).fromLiveAgent)
        // end_csat true without a csat_response type gives null.
        assertNull(mapper.buildFeedbackItem(data, feedback("{'end_csat':true,'type':'additional_question'}")))
        val history = record(
            "{'response_type':'csat_response','response':[{'response_type':'media','csat_response':'csat_media','response':{'media_type':'video','media_url':'http://v'}}]}",
        )
        // In history, a csat video that has a URL becomes a video item.
        assertEquals("http://v", (history!!.single() as IVideoItem).uri)
    }

    /**
     * Builds a Process_Tree reply with a single Send to Live entry carrying the prompt and both
     * button texts.
     */
    private fun offer(msg: String, yes: String, no: String) = reply(
        "{'response_type':'Process_Tree','response':{'dialogues':[[{'respond_type':'Send to Live','responds':" +
            "{'livechat_response':{'livechat_msg':'$msg','button_true':'$yes','button_false':'$no'}}}]]}}",
    )

    @Test
    fun findLiveChatResponse() {
        val found = mapper.findLiveChatResponse(offer("Talk to us?", "Yes", "No"))!!
        assertEquals(listOf("Talk to us?", "Yes", "No"), listOf(found.livechatMsg, found.buttonTrue, found.buttonFalse))
    }

    @Test
    fun sendToLiveNeedsAllThreeTexts() {
        assertNull(mapper.findLiveChatResponse(offer("", "Yes", "No")))
        // A blank text such as " " counts as missing, just like an empty one.
        assertNull(mapper.findLiveChatResponse(offer("Talk?", " ", "No")))
        assertNull(mapper.findLiveChatResponse(offer("Talk?", "Yes", "")))
    }

    @Test
    fun buildLiveChatFormAndMessage() {
        val form = Gson().fromJson(
            j("{'input_type':'default_form','display_field':['Name','Email'],'field':'Please fill in','display_output':'Form','setting_id':'s1'}"),
            ILiveChatForm::class.java,
        )
        val item = mapper.buildLiveChatForm(form) as IMessagesItem
        assertEquals(IMessagesItem.IMessagesStyle.FORM, item.messageStyle)
        // The item keeps the same form instance and shows one text field per display label.
        assertSame(form, item.livechatForm)
        assertEquals(listOf("Name", "Email"), item.messages.map { (it as IFormTextItem).label })
        val message = mapper.buildLiveChatMessage(form) as IMessageItem
        assertEquals("Please fill in", message.response)
        // The form's field text becomes a message item marked as from the live agent.
        assertTrue(message.fromLiveAgent)
        // When field is a list instead of a text, no message is built.
        assertNull(mapper.buildLiveChatMessage(ILiveChatForm(field = listOf("a"))))
    }

    @Test
    fun liveChatFormInputTypes() {
        fun fields(type: String, labels: Any?) =
            (mapper.buildLiveChatForm(ILiveChatForm(displayField = labels, inputType = type)) as IMessagesItem).messages.map { it as IFormTextItem }
        val default = fields("default_form", listOf("Name", "Email", "Phone"))
        // For default_form the Email label gets an email field and the others get text fields. All
        // fields are required.
        assertEquals(listOf("text", "email", "text"), default.map { it.type })
        assertTrue(default.all { it.isRequired })
        // For "id" only the first label is used, as a text field.
        assertEquals(listOf("Member" to "text"), fields("id", listOf("Member", "x")).map { it.label to it.type })
        assertEquals(listOf("tel"), fields("phone_number", listOf("Phone")).map { it.type })
        assertEquals(listOf("email"), fields("email_id", listOf("Mail")).map { it.type })
        assertTrue(fields("other", listOf("A")).isEmpty())
        // An unknown input type, or labels given as a single string instead of a list, yields no
        // fields.
        assertTrue(fields("id", "A").isEmpty())
    }

    @Test
    fun formChildrenTakeSelectedValuesAndWidths() {
        val form = tree(
            "{'respond_type':'Form','form_type':'Normal','on_submit':{'en_val':'Send','trans_val':'Envoyer'},'selected_fields_val':[{'phone':'+1 555 0100'," +
                "'name':'Ann','size':'l','extras':'Milk, Ice','city':'b','day':'2024-02-03','doc':['up/f.pdf']}],'responds':[{'children':[" +
                "{'type':'text','textbox_type_selected':'tel','variable':'phone','width':'45%','is_required':true}," +
                "{'type':'text','variable':'name','width':'150%','is_required':'true'}," +
                "{'type':'radio','variable':'size','options':[{'label':'Small','value':'s'},{'label':'Large','value':'l'}]}," +
                "{'type':'checkbox','variable':'extras','options':[{'label':'Milk'},{'label':'Sugar'},{'label':'Ice'}]}," +
                "{'type':'select','variable':'city','options':[{'value':'a'},{'value':'b'}]}," +
                "{'type':'select','variable':'unset','options':[{'value':'a'},{'value':'b'}]}," +
                "{'type':'date','variable':'day'},{'type':'file','variable':'doc'},{'type':'button'}]}]}",
        ).single() as IChatFormItem
        val f = form.formItems.single().items
        val tel = f[0] as IFormTextItem
        // The saved phone value is split at its first space into the prefix "+1" and the number
        // "555 0100".
        assertEquals(listOf("+1", "555 0100"), listOf(tel.prefixValue, tel.value))
        // "45%" becomes 0.45.
        assertEquals(0.45f, tel.width, 0.0001f)
        assertTrue(tel.isRequired)
        val name = f[1] as IFormTextItem
        assertEquals("Ann", name.value)
        // "150%" is capped at 1.
        assertEquals(1f, name.width)
        // Only a boolean true makes a field required. The string "true" does not.
        assertFalse(name.isRequired)
        // The saved "l" matches the option whose value is "l", so the second option is checked.
        assertEquals(listOf(false, true), (f[2] as IFormRadioButtonsItem).options.map { it.isChecked })
        // "Milk, Ice" is split on commas and matched by label, so the first and third boxes are
        // checked.
        assertEquals(listOf(true, false, true), (f[3] as IFormCheckboxesItem).options.map { it.isChecked })
        assertEquals(1, (f[4] as IFormDropDownItem).selectedItem)
        // A saved "b" selects index 1. A variable with no saved value falls back to index 0.
        assertEquals(0, (f[5] as IFormDropDownItem).selectedItem)
        assertNotNull((f[6] as IFormDateItem).selectedDate)
        // The file field takes the first path of the saved list as its name.
        assertEquals("up/f.pdf", (f[7] as IFormFileItem).fileOriginalName)
        // The button uses trans_val, unlike the form's submit text, which uses en_val for "en".
        assertEquals("Envoyer", (f[8] as IFormButtonItem).label)
    }

    @Test
    fun carouselDecodesBase64Image() {
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"
        val item = tree(
            "{'respond_type':'Carousel','responds':[{'name':'C','carousel_data':[{'image_name':'ok','image_data':'data:image/png;base64,$png'," +
                "'button_data':[{'button_name':'Buy','variables':[{'map_to':'a','variable':'b'}]}]},{'image_name':'bad','image_data':'data:,A'},{'image_name':'raw','image_data':'$png'}]}]}",
        ).single() as IDialogueCarousalItem
        val cards = item.carousalData.carousalImagesData!!
        // A data-URI image and bare base64 both decode, while the broken "data:,A" gives a null
        // image without dropping its card.
        assertEquals(listOf(1, null, 1), cards.map { it.image?.width })
        // Button variables keep their map_to value.
        assertEquals("a", cards[0].buttonData!![0].variables!![0].mapTo)
    }

    @Test
    fun liveStatusMapping() {
        mapOf(
            "live_agents_queued" to ILiveChatStatus.QUEUED, "live_agents_unavailable" to ILiveChatStatus.UNAVAILABLE,
            "agent_team" to ILiveChatStatus.READY, "live_disconnect" to ILiveChatStatus.DISCONNECTED,
            "live_connected" to ILiveChatStatus.CONNECTED, "other" to ILiveChatStatus.IDLE,
        ).forEach { (type, status) ->
            assertEquals(status, (mapper.buildLiveChatStatus("m", type) as ILiveChatStatusItem).liveStatus)
        }
        // A message that is not a string gives no status item.
        assertNull(mapper.buildLiveChatStatus(5, "live_connected"))
    }

    @Test
    fun videoCopyKeepsHideDetails() {
        val video = IVideoItem("v", "mp4", 5, "http://v", true, null, isFromHistory = false)
        // A copy keeps hideDetails.
        assertTrue((video.makeACopy() as IVideoItem).hideDetails)
    }

    @Test
    fun textDecoder() {
        // Escapes are decoded as UTF-8. %E2%82%AC becomes "€", and a "+" or an unescaped "é" is
        // left as is.
        assertEquals("a b+c€ é", TextDecoder.decode("a%20b+c%E2%82%AC é"))
        // A bad hex pair, a cut-off escape, a trailing "%", an unfinished two-byte sequence, a
        // byte that never starts one, and a lead byte followed by a non-continuation byte each
        // decode to null. Each input is also used as the assertion message.
        listOf("%zz", "%4", "50%", "%C3", "%FF", "%C3%28").forEach { assertNull(it, TextDecoder.decode(it)) }
    }

    @Test
    fun fileFormatAndUserHistoryEntry() {
        val file = tree("{'respond_type':'File','responds':[{'name':'d.pdf','file_format':'pdf','file_size':12}]}").single() as IFileItem
        assertEquals("pdf", file.fileFormat)
        // The file size is read as a Long.
        assertEquals(12L, file.fileSize)
        val user = record("{'res_by':'user','response_type':'text','user_input':'Hello%20bot'}")!!.single() as IMessageItem
        // A user record's user_input is percent-decoded, and the item is not a bot item.
        assertEquals("Hello bot", user.response)
        assertFalse(user.isBotItem)
    }
}
