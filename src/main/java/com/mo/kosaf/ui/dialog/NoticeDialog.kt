package com.mo.kosaf.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.mo.kosaf.R

/**
 * Tells the user that the session ended after a long idle time; OK closes it.
 */
class NoticeDialog(context: Context) : Dialog(context, R.style.Dialog_Loading) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.popup_notice)
        findViewById<Button>(R.id.btn_ok).setOnClickListener { dismiss() }
    }
}
