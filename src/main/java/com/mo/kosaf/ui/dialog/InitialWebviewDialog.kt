package com.mo.kosaf.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mo.kosaf.R

/**
 * The intro screen that covers the main web view until the first page reports it is ready
 * (introProgressBarEnd).
 */
class InitialWebviewDialog(context: Context) : Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_intro)
    }
}
