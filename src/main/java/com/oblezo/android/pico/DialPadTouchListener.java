/*
 * Moves the dial pad cursor to the character where the finger is lifted, and keeps cursorPosition
 * and the field's selection in step.
 */
package com.oblezo.android.pico;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class DialPadTouchListener implements View.OnTouchListener {
    final DialPadActivity activity;

    DialPadTouchListener(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // On touch up, move the cursor to the touched character
        if (event.getAction() == 1) {
            EditText inputField = (EditText) v;
            Layout layout = inputField.getLayout();
            // Touch coordinates are relative to the view, so the scroll offsets are added to get
            // layout coordinates; a touch at x 20 with 50 pixels scrolled maps to 70.
            float x = event.getX() + ((float) this.activity.numberInput.getScrollX());
            int line = layout.getLineForVertical((int) (event.getY() + ((float) this.activity.numberInput.getScrollY())));
            this.activity.cursorPosition = layout.getOffsetForHorizontal(line, x);
            this.activity.numberInput.setSelection(this.activity.cursorPosition);
        }
        // Returning false lets the field handle the touch as usual as well.
        return false;
    }
}
