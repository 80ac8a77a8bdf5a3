/*
 * Exercises shared UI controls on a plain FragmentActivity without inflating any layout. Each
 * control is built in code from an attribute set made by attributes, the way inflation would hand
 * it its XML attributes. Animated values are advanced by idling the main looper for a set time,
 * and ShadowChoreographer.setPaused freezes frame callbacks where a test needs the animation held
 * back. Private state that has no getter is read by reflection.
 */
package com.p.inemu.ui

import android.app.Activity
import android.text.InputType
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.p.inemu.tiktoksaver.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class UiControlsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Each pair is an attribute id and its string value; the result is parsed the way a layout's
     * XML attributes would be.
     */
    private fun attributes(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun editFieldTextModeReportsEveryRealChange() {
        // With no attributes the field is in text mode.
        val field = EditFieldView(activity, attributes())
        var changes = 0
        field.onValueChangedAction = { changes++ }
        field.setText("a")
        field.setText("a")
        field.setValue("b")
        // "a" set twice counts once and "b" once, so setting the same text again reports nothing.
        assertEquals(2, changes)
        assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType)
    }

    @Test
    fun editFieldIntModeKeepsTheLastValidValue() {
        // isInt with isSigned gives a signed number input type.
        val field = EditFieldView(activity, attributes(R.attr.isInt to "true", R.attr.isSigned to "true"))
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED, field.inputType)
        var changes = 0
        field.onValueChangedAction = { changes++ }
        // "-12" reports a change. "x" and "" are not ints, so the value stays -12 with no report.
        // "-12" again equals the stored value, so it is not reported either: one change in all.
        field.setText("-12")
        field.setText("x")
        field.setText("")
        field.setText("-12")
        assertEquals(-12, field.getValueInt())
        assertEquals(-12.0, field.getValueDecimal(), 0.0)
        assertEquals(1, changes)
    }

    @Test
    fun editFieldDecimalModeTruncatesItsIntValue() {
        val field = EditFieldView(activity, attributes(R.attr.isDecimal to "true"))
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, field.inputType)
        // 2.9 read as an int gives 2: the decimal is truncated, not rounded.
        field.setValueDecimal(2.9)
        assertEquals(2.9, field.getValueDecimal(), 0.0)
        assertEquals(2, field.getValueInt())
    }

    @Test
    fun rectProgressBarIsImmediateOrSmooth() {
        // Starts at 0.2 with smoothing on and a smooth duration of 300.
        val bar = RectProgressBar(activity, attributes(R.attr.progress to "0.2", R.attr.isSmooth to "true", R.attr.smoothDuration to "300"))
        assertEquals(0.2f, bar.progressSmooth)
        bar.progress = 0.8f
        // Right after the assignment, the smooth value is still on its way to 0.8.
        assertTrue(bar.progressSmooth < 0.8f)
        // 400 ms is longer than the 300 duration, so the value has reached 0.8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(0.8f, bar.progressSmooth)
        bar.progress = 0.95f
        // With the choreographer paused, the move toward 0.95 gets no frames. setProgressImmediate
        // then jumps to 0.1, and the pending move must not pull it away afterwards.
        ShadowChoreographer.setPaused(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        bar.setProgressImmediate(0.1f)
        assertEquals(0.1f, bar.progressSmooth)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(0.1f, bar.progressSmooth)
        // With smoothing off, a new progress applies at once.
        bar.isSmooth = false
        bar.progress = 0.5f
        assertEquals(0.5f, bar.progressSmooth)
    }

    @Test
    fun roundCornerRadiiAreClampedToHalfTheShorterSide() {
        // At 200 by 100 px, half the shorter side is 50. The 80 px default radius is clamped to
        // 50, and the top-left 30 px is below that limit and kept.
        val view = RoundCornerCutView(activity, attributes(R.attr.radius to "80px", R.attr.radiusTopLeft to "30px"))
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(200, 100)) })
        Start.runLooper()
        // Reads the private fields rtl, rtr, rbl and rbr by name, in that order.
        val radii = listOf("rtl", "rtr", "rbl", "rbr").map { name ->
            RoundCornerCutView::class.java.getDeclaredField(name).apply { isAccessible = true }.getFloat(view)
        }
        assertEquals(listOf(30f, 50f, 50f, 50f), radii)
    }

    @Test
    fun selectListSingleChoiceFromAttributes() {
        // Items come from the comma list, with item 1 selected.
        val list = SelectListView(activity, attributes(R.attr.simpleTextItems to "a,b,c", R.attr.selectedItem to "1"))
        var changes = 0
        list.onChangedAction = { changes++ }
        assertEquals(listOf("a", "b", "c"), list.items.map { (it as SimpleTextSelectItemView).itemText.text.toString() })
        assertEquals(listOf(false, true, false), list.getSelectedItems())
        (list.items[2] as View).performClick()
        // In single choice, clicking item 2 moves the selection away from item 1.
        assertEquals(2, list.selectedItem)
        assertEquals(listOf(false, false, true), list.getSelectedItems())
        val checks = list.items.map { (it as SimpleTextSelectItemView).check }
        // The check marks are read after 300 ms of idling; by then only the selected one is fully
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf(0f, 0f, 1f), checks.map { it.alpha })
        // Deselecting the only selected item leaves -1. The click and this call make the two
        // reported changes.
        list.setSelectItem(2, false)
        assertEquals(-1, list.selectedItem)
        assertEquals(2, changes)
        (list.items[2] as View).performClick()
        // Replacing the items resets the list, and a click on the only new item selects it.
        list.setSimpleTextItems(listOf("x"))
        (list.items[0] as View).performClick()
        assertEquals(listOf(true), list.getSelectedItems())
        val item = list.items[0] as SimpleTextSelectItemView
        // The tint settings the simple text items are built with.
        assertTrue(item.isRectTint && !item.isTintOverChildren && item.tintAlpha == 10)
    }

    @Test
    fun selectListMultipleChoiceToggles() {
        val list = SelectListView(activity, attributes(R.attr.simpleTextItems to "a,b,c", R.attr.isMultipleSelect to "true",
            R.attr.multipleSelectedItems to "0,2,x"))
        // "x" is not an index and is skipped, leaving items 0 and 2 selected.
        assertEquals(listOf(true, false, true), list.getSelectedItems())
        (list.items[0] as View).performClick()
        (list.items[1] as View).performClick()
        // In multiple mode each click toggles only its own item, and selectedItem stays -1.
        assertEquals(listOf(false, true, true), list.getSelectedItems())
        assertEquals(-1, list.selectedItem)
    }

    @Test
    fun linkTextViewTurnsBracketsIntoLinksReportingTheirIndex() {
        // The brackets are removed from the shown text, and each bracketed word becomes a
        // clickable span.
        val view = LinkTextView(activity, attributes(android.R.attr.text to "Read [terms] and [privacy]."))
        val pressed = mutableListOf<Int>()
        view.linkPressedAction = { pressed += it }
        assertEquals("Read terms and privacy.", view.text.toString())
        val text = view.text as Spannable
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("terms", "privacy"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Clicked in reverse order, the spans report their index in the text: 1, then 0.
        spans[1].onClick(view)
        spans[0].onClick(view)
        assertEquals(listOf(1, 0), pressed)
        // Text set later is parsed again: "Go here." with a single span.
        view.text = "Go [here]."
        assertEquals("Go here.", view.text.toString())
        assertEquals(1, (view.text as Spannable).getSpans(0, 8, ClickableSpan::class.java).size)
    }

    @Test
    fun insetPadsTopAndBottomOnlyAsAsked() {
        // System bar insets of 5 left, 24 top, 5 right and 48 bottom.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(5, 24, 5, 48)).build().toWindowInsets()!!
        val top = Inset(activity, attributes(R.attr.isTop to "true"))
        top.onApplyWindowInsets(insets)
        // isTop pads only the top, with 24; the left and right insets are ignored.
        assertEquals(listOf(0, 24, 0, 0), listOf(top.paddingLeft, top.paddingTop, top.paddingRight, top.paddingBottom))
        val bottom = Inset(activity, attributes(R.attr.isBottom to "true"))
        bottom.onApplyWindowInsets(insets)
        assertEquals(listOf(0, 0, 0, 48), listOf(bottom.paddingLeft, bottom.paddingTop, bottom.paddingRight, bottom.paddingBottom))
    }

    @Test
    fun systemUiSetsTheBarsAppearance() {
        val window = activity.window
        // The argument names the foreground, so false, meaning dark status bar icons, reads back
        // as a light status bar appearance; the navigation bar gets the reverse.
        SystemUi.setStatusBarLightForeground(window, false)
        SystemUi.setNavigationBarLightForeground(window, true)
        val controller = WindowCompat.getInsetsController(window, window.decorView)!!
        assertTrue(controller.isAppearanceLightStatusBars)
        assertFalse(controller.isAppearanceLightNavigationBars)
        SystemUi.immersiveOn(window)
        // Given null, the status bar height is 0.
        assertEquals(0, SystemUi.getStatusBarHeightPx(null))
    }

    @Test
    fun universalRecyclerAdapterCreatesAndBindsItsCount() {
        // Three items: the create function makes a bare TextView, and the bind function writes its
        // position.
        val adapter = UniversalRecyclerAdapter(3, { parent, _ -> TextView(parent.context) }, { holder, pos ->
            (holder.itemView as TextView).text = "item $pos"
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        Start.runLooper()
        assertEquals(listOf("item 0", "item 1", "item 2"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        // Items get MATCH_PARENT width even though the create function sets no layout params.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getChildAt(0).layoutParams.width)
        // Lowering itemsCount and notifying leaves a single child.
        adapter.itemsCount = 1
        adapter.notifyDataSetChanged()
        Start.runLooper()
        assertEquals(1, list.childCount)
    }

    @Test
    fun dialogShowsItsContentAndTellsItsDismissAction() {
        var dismissed = 0
        val content = TextView(activity).apply { text = "content" }
        val dialog = Dialog().apply {
            setContent(content)
            setOnDismissAction { dismissed++ }
        }
        dialog.show(activity.supportFragmentManager, null)
        Start.runLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(content.isShown)
        dialog.dismiss()
        Start.runLooper()
        // The dismiss action runs exactly once.
        assertEquals(1, dismissed)
    }
}
