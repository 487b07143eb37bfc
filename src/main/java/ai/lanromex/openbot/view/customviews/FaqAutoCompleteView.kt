package ai.lanromex.openbot.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Plain placeholder held by the chat layout; nothing calls it yet. */
class FaqAutoCompleteView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
