/*
 * A text field that switches between integer, decimal and plain-text input. Three mode flags
 * choose the keyboard input type, and each edit that changes the text is parsed according to the
 * mode. In the numeric modes the last number that parsed is kept in validInt and validDecimal, and
 * onValueChangedAction fires only when that number changes. In text mode it fires on every real
 * text change. Losing focus fires onEditDoneAction, and the keyboard's editor action clears focus,
 * which leads to that same callback when the field had focus.
 */
package com.p.inemu.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class EditFieldView(context: Context, attributeSet: AttributeSet) :
    EditText(context, attributeSet) {
    /**
     * Each mode flag rebuilds the input type when assigned. isInt wins over isDecimal, and
     * isSigned only has an effect in a numeric mode.
     */
    var isInt = false
        set(value) {
            field = value

            updateFlags()
        }
    var isDecimal = false
        set(value) {
            field = value

            updateFlags()
        }
    var isSigned = false
        set(value) {
            field = value

            updateFlags()
        }

    /**
     * These are the last values that parsed, starting at 0. Text that fails to parse, such as ""
     * or "-", leaves them unchanged.
     */
    private var validInt = 0
    private var validDecimal = 0.0

    var onEditDoneAction: (()->Unit)? = null
    var onValueChangedAction: (()->Unit)? = null
    /**
     * Holds the text from the last afterTextChanged. Comparing against it means that setting
     * identical text fires no callbacks.
     */
    var prevText: String = ""

    init {
        prevText = text.toString()

        setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                onEditDoneAction?.invoke()
            }
        }

        setOnEditorActionListener { v, _, _ ->
            clearFocus()

            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(v.windowToken, 0)

            // Returning true marks the action as handled, whatever its action id.
            true
        }

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //NOP
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //NOP
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString() != prevText) onTextChanged()

                prevText = s.toString()
            }

        })

        removeUnderline()

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EditFieldView)

        isInt = typedArray.getBoolean(R.styleable.EditFieldView_isInt, isInt)
        isDecimal = typedArray.getBoolean(R.styleable.EditFieldView_isDecimal, isDecimal)
        isSigned = typedArray.getBoolean(R.styleable.EditFieldView_isSigned, isSigned)

        typedArray.recycle()

        prevText = text.toString()
    }

    fun updateFlags(){
        val flags =
            (if(isInt){
                InputType.TYPE_CLASS_NUMBER or
                        (if(isSigned) InputType.TYPE_NUMBER_FLAG_SIGNED else 0)
            }else if(isDecimal){
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                        (if(isSigned) InputType.TYPE_NUMBER_FLAG_SIGNED else 0)
            }else{
                InputType.TYPE_CLASS_TEXT
            })

        inputType = flags
    }

    fun removeUnderline() {
        setPadding(0, 0, 0, 0)
        // A transparent background hides the default background and its underline.
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setValueInt(value: Int) {
        if (!hasFocus()) {
            setText(value.toString())
        } else {
            // Clearing first sends a non-empty field through an empty-text change. In text mode,
            // onValueChangedAction fires once for "" before it fires for the new value. The
            // numeric modes ignore the empty text because it does not parse.
            setText("")
            append(value.toString())
        }
    }

    fun setValueDecimal(value: Double) {
        if (!hasFocus()) {
            setText(value.toString())
        } else {
            setText("")
            append(value.toString())
        }
    }

    fun setValue(value: String) {
        if (!hasFocus()) {
            setText(value)
        } else {
            setText("")
            append(value)
        }
    }

    fun getValueInt() = validInt

    fun getValueDecimal() = validDecimal

    fun getValue() = text.toString()

    private fun onTextChanged() {
        if (isInt) {
            val i = text?.toString()?.toIntOrNull()

            // toIntOrNull also returns null on overflow, so "99999999999" keeps the previous
            // value.
            if (i != null && i != validInt) {
                validInt = i
                validDecimal = i.toDouble()

                onValueChangedAction?.invoke()
            }
        } else if (isDecimal) {
            val d = text?.toString()?.toDoubleOrNull()

            // Equal values are skipped, so going from "12" to "12." or "12.0" fires nothing.
            if (d != null && d != this.validDecimal) {
                validDecimal = d
                // toInt truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
                validInt = d.toInt()

                onValueChangedAction?.invoke()
            }
        }else {
            onValueChangedAction?.invoke()
        }
    }
}
