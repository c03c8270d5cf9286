/*
 * Extension helpers for EditText: text watchers built from lambdas, focusing with the keyboard,
 * moving the cursor, reacting to focus and editor actions, and reporting whether the user is
 * typing. addTextWatcher is the shared builder that afterTextChanged delegates to, while
 * typingListener builds its own watcher around a restartable CountDownTimer. Helpers that add a
 * listener stack with earlier ones. Helpers that set one, such as onFocus and onAction, replace
 * the earlier one.
 */
package com.melvinia.beacon.internal.presentation.extensions.util

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * Only the after-change callback is set; the other two events do nothing.
 */
internal fun EditText.afterTextChanged(action: (Editable) -> Unit): TextWatcher = addTextWatcher(afterChanged = action)

/**
 * This creates a TextWatcher, registers it, and
 * returns a reference to it, in case one ever needs to remove the TextWatcher from
 * the EditText.
 */
internal fun EditText.addTextWatcher(
    beforeChanged: ((
        textBeforeTextChange: CharSequence,
        textChangeStartIndex: Int,
        previousTextChangeSize: Int,
        currentTextChangeSize: Int,
    ) -> Unit)? = null,
    onChanged: ((
        textAfterTextChange: CharSequence,
        startIndex: Int,
        insertedCount: Int,
        removedCount: Int,
        ) -> Unit)? = null,
    afterChanged: ((textAfterTextChange: Editable) -> Unit)? = null,
): TextWatcher {
    // Each callback is optional, and a null one turns that event into a no-op.
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Arguments pass through in the platform's order: count is the length about to be
            // replaced and after is the length of the new text.
            beforeChanged?.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The third argument is the platform's before, the length of the replaced text, and
            // the fourth is count, the length of the new text, whatever the lambda's parameters
            // are called.
            onChanged?.invoke(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            afterChanged?.invoke(s)
        }
    }

    // Adding does not replace earlier watchers, so calling this twice delivers every change to
    // both.
    this.addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * Focus comes first so the keyboard opens for this field.
 */
internal fun EditText.requestKeyboardFocus() {
    requestFocus()
    showKeyboard()
}

/*
 * Moves the cursor to the end of the text field;
 */
internal fun EditText.moveCursorToEnd() {
    setSelection(text.length)
}

/*
 * Moves the cursor to the start of the text field;
 */
internal fun EditText.moveCursorToStart() {
    setSelection(0)
}

/**
 * This replaces any earlier focus listener. runAction receives the new focus state: true on
 * gaining focus, false on losing it.
 */
internal fun EditText.onFocus(runAction: (Boolean) -> Unit) =
    setOnFocusChangeListener { _, isFocused ->
        runAction(isFocused)
    }

internal fun EditText.onAction(
    actionId: Int = EditorInfo.IME_ACTION_DONE,
    allowEnterKey: Boolean = false,
    runAction: () -> Unit,
) {
    // Runs the action for the chosen IME action. When allowEnterKey is set, it also runs for a
    // hardware Enter key-down reported as IME_NULL. Returning true consumes the event; false
    // leaves it to default handling.
    setOnEditorActionListener { _, id, event ->
        val pressedActionId =
            (id == actionId || (allowEnterKey && id == EditorInfo.IME_NULL &&
                event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER))
        // With the defaults, pressing Done runs the action and consumes the event. Any other
        // action, or Enter while allowEnterKey is false, goes to the default handling. The key
        // event is read only after allowEnterKey and IME_NULL both hold, since the && chain stops
        // earlier otherwise.
        when {
            pressedActionId -> {
                runAction()
                true
            }
            else -> false
        }
    }
}

/**
 * On the first character added to the field, reports `true` to [isTyping].
 * After no characters are added to the field, reports `false` after a delay of typingTimeoutMs.
 *
 * @param typingTimeoutMs   defines how much time has passed since last character added
 *                          before converting the state to not typing, unless interval is reset by the next
 *                          character added (milliseconds)
 */
internal fun EditText.typingListener(typingTimeoutMs: Long, isTyping: (Boolean) -> Unit) {
    // The timer restarts on every edit, so false is reported typingTimeoutMs after the last edit.
    // For example, with 3000 ms, edits at 0 and 2000 ms report true at 0 and false at 5000.
    this.addTextChangedListener(object : TextWatcher {
        // The pending countdown. It is replaced on every edit, so only the newest one can report
        // false.
        private var timer: CountDownTimer? = null
        // The last state passed to isTyping; it starts as not typing.
        private var typing = false
        // This is only the tick interval. onTick does nothing, so it does not affect when false is
        // reported.
        private val timerInterval = 1500L

        // Reports only changes of state, so a burst of edits calls isTyping(true) once.
        private fun updateTyping(newValue: Boolean) {
            if (typing != newValue) {
                isTyping(newValue)
            }
            typing = newValue
        }

        // Also fires for programmatic text changes such as setText, not only for user typing.
        override fun afterTextChanged(s: Editable?) {
            // Update the state to typing
            updateTyping(true)

            // Cancel the current timer if exists
            timer?.cancel()

            // Start a new timer with the defined `typingTimeoutMs` as time to reach the zero, that will be
            // accessed every `timerInterval` milliseconds
            timer = object : CountDownTimer(typingTimeoutMs, timerInterval) {
                // This fires only if no edit cancelled this timer within typingTimeoutMs.
                override fun onFinish() {
                    // Update the state to not typing
                    updateTyping(false)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // No operation
                }
            }.start()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No need to override this method in our case
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No need to override this method in our case
        }
    })
}

internal fun EditText.setTextAndSelect(text: String) {
    this.setText(text)
    // The cursor goes after the last character of the given text, for example position 3 for
    // "abc".
    this.setSelection(text.length)
}
