package com.mo.kosaf.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mo.kosaf.R

/**
 * The spinning wait shown over the main screen while the page asks for it (progressBarStart /
 * progressBarEnd); it cannot be cancelled by the user.
 */
class CommonLoadingDialog(context: Context) : Dialog(context, R.style.Dialog_Loading) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setContentView(R.layout.popup_loading)
    }
}
