/*
 * A LinearLayout of selectable items, built either from plain strings or from a caller's factory,
 * with single or multiple selection. Each item's click handler calls selectItem with that item's
 * index. In single mode selectItem unchecks the previous item, checks the new one and records it
 * in selectedItem; in multiple mode it toggles the item and keeps selectedItem at -1. Every
 * selection change ends by calling onChangedAction. Layout attributes, read once in the XML
 * constructor, can preset the items and the selection.
 */
package com.p.inemu.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SelectListView : LinearLayout {
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val ta: TypedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.SelectListView)
        val simpleTextItems = ta.getString(R.styleable.SelectListView_simpleTextItems)
        // The defaults are the current property values, -1 and false.
        val selectedItem = ta.getInt(R.styleable.SelectListView_selectedItem, selectedItem)
        val isMultipleSelect = ta.getBoolean(R.styleable.SelectListView_isMultipleSelect, isMultipleSelect)
        val selectedItems = ta.getString(R.styleable.SelectListView_multipleSelectedItems)
        ta.recycle()

        simpleTextItems?.let {
            // A value such as "Red,Green,Blue" becomes three items with ids 0, 1 and 2.
            val texts = it.split(",")
            if (texts.isNotEmpty()) {
                setSimpleTextItems(texts)
            }
        }

        // Set before any selection is made, because selectItem branches on this mode.
        this.isMultipleSelect = isMultipleSelect

        if (!isMultipleSelect) {
            if (selectedItem != -1) {
                selectItem(selectedItem, false)
            }
        } else {
            // Entries that are not integers are skipped. Each listed id is toggled, so an id that
            // appears twice ends up unchecked.
            selectedItems?.split(",")?.forEach {
                it.toIntOrNull()?.let { itemId ->
                    selectItem(itemId, false)
                }
            }
        }
    }

    constructor(context: Context, simpleTextItems: List<String>? = null) : super(context) {
        simpleTextItems?.let {
            setSimpleTextItems(it)
        }
    }

    fun setSimpleTextItems(simpleTextItems: List<String>) {
        clearItems()
        simpleTextItems.forEach { simpleText ->
            val item = SimpleTextSelectItemView(context, simpleText)
            // The index is taken before the item is added, so each click handler selects its own
            // position.
            val id = items.size
            items.add(item)
            addView(item)
            item.setOnClickListener {
                selectItem(id)
            }
            item.tintAlpha = 10
            item.isRectTint = true
            item.isTintOverChildren = false
        }
    }

    /**
     * The factory is called once per id, in order, and must return an object that is also a View,
     * or the cast throws.
     */
    fun setItems(count: Int, onAddItemAction: ((itemId: Int) -> ISelectListItem)) {
        clearItems()
        for (itemId in 0 until count) {
            val item = onAddItemAction.invoke(itemId)
            items.add(item)
            addView(item as View)
            (item as View).setOnClickListener {
                selectItem(itemId)
            }
        }
    }

    fun clearItems() {
        items.forEach {
            removeView(it as View)
        }
        items.clear()
        // The old selection does not carry over to the next items.
        selectedItem = -1
    }

    /**
     * itemId must be a valid index into items. In single mode, selecting the item that is already
     * selected changes nothing, but onChangedAction still runs.
     */
    fun selectItem(itemId: Int, isAnimate: Boolean = true) {
        if (!isMultipleSelect) {
            if (selectedItem != itemId) {
                if (selectedItem != -1)
                    items[selectedItem].setCheck(false, isAnimate)
                selectedItem = itemId
                items[itemId].setCheck(true, isAnimate)
            }
        } else {
            selectedItem = -1
            items[itemId].setCheck(items[itemId].isChecked.not(), isAnimate)
        }
        onChangedAction?.invoke()
    }

    /**
     * Sets an explicit state rather than toggling. In single mode, deselecting an item other than
     * the selected one leaves everything unchanged.
     */
    fun setSelectItem(itemId: Int, isSelected: Boolean, isAnimate: Boolean = true) {
        if (!isMultipleSelect) {
            if (isSelected) {
                if (selectedItem != itemId) {
                    if (selectedItem != -1 && isSelected)
                        items[selectedItem].setCheck(false, isAnimate)
                    selectedItem = itemId
                    items[itemId].setCheck(true, isAnimate)
                }
            } else {
                if (selectedItem == itemId) {
                    items[selectedItem].setCheck(false, isAnimate)
                    selectedItem = -1
                }
            }
        } else {
            selectedItem = -1
            items[itemId].setCheck(isSelected, isAnimate)
        }
        onChangedAction?.invoke()
    }

    /**
     * One flag per item, in item order, read from each item's own isChecked.
     */
    fun getSelectedItems(): List<Boolean> {
        return mutableListOf<Boolean>().apply {
            items.forEach {
                add(it.isChecked)
            }
        }
    }

    var items = mutableListOf<ISelectListItem>()
    /**
     * -1 means no item is selected; in multiple-select mode it always stays -1.
     */
    var selectedItem = -1
    var isMultipleSelect = false
    var onChangedAction: (() -> Unit)? = null
}
