/*
 * A button that ignores touches and clicks until setEnabled(true), keeping its own flag.
 */
package com.mo.kosaf.fragment.menu

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton

class MenuButtonTouchCustom(context: Context?, attrs: AttributeSet?): AppCompatButton(context!!, attrs) {
    private var enabled = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return enabled && super.onTouchEvent(event) && performClick()
    }

    override fun performClick(): Boolean {
        return enabled && super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        // super.setEnabled is not called, so the View's own enabled state stays unchanged.
        this.enabled = enabled
    }
}
