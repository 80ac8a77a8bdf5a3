/*
 * A TextView that turns each "[...]" in its text into a tappable colored link. The brackets are
 * removed, and the enclosed range gets a ClickableSpan that reports the link's zero-based position
 * to linkPressedAction. Parsing runs after construction and again whenever the text changes. A
 * flag stops its own setText calls from being parsed again.
 */
package com.p.inemu.ui

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class LinkTextView(context: Context, attr: AttributeSet) :
    AppCompatTextView(context, attr) {

    var linkColor = Color.BLUE

    var linkPressedAction: ((linkId: Int) -> Unit)? = null

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.LinkTextView)

        linkColor = typedArray.getColor(R.styleable.LinkTextView_linkColor, linkColor)

        typedArray.recycle()

        updateLinks()
    }

    private var isUpdatingLinks = false

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // updateLinks runs for every new text except its own, so the setText calls inside it do
        // not recurse.
        if (!isUpdatingLinks) {
            isUpdatingLinks = true
            updateLinks()
            isUpdatingLinks = false
        }
    }

    fun updateLinks() {
        val linkStart = ArrayList<Int>()
        val linkEnd = ArrayList<Int>()

        var text = getText()

        var prevIndex = 0

        // Strip each "[...]" pair and remember the range of the enclosed text
        while (true) {
            val si = text.indexOf("[", prevIndex)

            if (si < 0) {
                break
            }

            // A "[" with no later "]" ends parsing, and that bracket and the rest of the text are
            // left as they are.
            val ei = text.indexOf("]", si)

            if (ei < 0) {
                break
            }

            // Example "a[bc]d": si=1 and ei=4. Removing "[" shifts "]" to index 3, and removing it
            // gives "abcd". The link then covers indices 1 to 2 inclusive, which is "bc".
            text = text
                .replaceRange(si, si + 1, "")

            text = text
                .replaceRange(ei - 1, ei, "")

            prevIndex = ei - 2

            linkStart.add(si)
            linkEnd.add(ei - 2)
        }

        // LinkMovementMethod is what routes taps to the ClickableSpans.
        movementMethod = LinkMovementMethod.getInstance()

        // The SPANNABLE buffer type makes getText() a Spannable, which the cast below relies on.
        setText(text, TextView.BufferType.SPANNABLE);

        val spans = getText() as Spannable

        for (currentLinkId in 0 until linkStart.size) {
            // linkEnd is an inclusive index, hence the +1 for the exclusive span end.
            spans.setSpan(object : ClickableSpan() {
                override fun onClick(textView: View) {
                    linkPressedAction?.invoke(currentLinkId)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The base call applies the default link styling, and then linkColor replaces
                    // the color.
                    super.updateDrawState(ds)
                    ds.color = linkColor
                }
            }, linkStart[currentLinkId], linkEnd[currentLinkId] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(spans, TextView.BufferType.SPANNABLE);
    }
}
