package chat.tabular

import ai.lanromex.openbot.R
import ai.lanromex.openbot.model.pojos.external.apiresponses.chat.ChatResponse
import ai.lanromex.openbot.model.pojos.internal.chat.ITabularInfoItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import app.chat.mapper.ChatItemMapper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabularSpinnerListenerTest {
    @Test
    fun laterPositionsTagTheRowAndClick() {
        val raw = """{"response_type":"tabular_info","response":{"headings":["Ciudad"],"en_headings":["City"],
            "City":[{"en_val":"Paris","trans_val":"París"},{"en_val":"Rome","trans_val":"Roma"}]}}"""
        val table = ChatItemMapper().parseResponse(Gson().fromJson(raw, ChatResponse::class.java), raw, null, "en")!!
            .single() as ITabularInfoItem
        val child = table.data.single()
        val app = RuntimeEnvironment.getApplication()
        val spinner = Spinner(app)
        spinner.adapter = ArrayAdapter(app, android.R.layout.simple_list_item_1, child.items!!.map { it.transVal ?: "" })
        val clicks = ArrayList<View?>()
        val listener = TabularSpinnerListener(child, table) { clicks.add(it) }
        spinner.onItemSelectedListener = listener

        val row = TextView(app)
        listener.onItemSelected(spinner, row, 0, 0)
        assertEquals(0, child.selectedPosition)
        assertEquals(emptyList<View?>(), clicks)
        assertNull(row.tag)

        listener.onItemSelected(spinner, row, 2, 2)
        assertEquals(2, child.selectedPosition)
        assertEquals(listOf<View?>(row), clicks)
        assertSame(child.items!![2], row.tag)
        assertEquals("Rome", child.items!![2].enVal)
        assertSame(table, row.getTag(R.id.tabular_item))
        assertSame(child, row.getTag(R.id.tabular_item_child))
    }
}
