/*
 * Shows a popup with OK and cancel buttons that the user cannot dismiss any other way; OK calls
 * the listener's refreshTime and cancel calls stopTime, and either then cancels the dialog. The
 * listener is attached through the CommonTimerDialog method after construction, and getRefreshFlag
 * tells the caller whether a button closed the dialog.
 */
package com.mo.kosaf.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.mo.kosaf.R

public class CommonTimerDialog(context: Context) : Dialog(context, R.style.Dialog_Loading) {
    private var dialogListener: DialogListener? = null
    private var refreshFlag : Boolean = false

    /**
     * This is an ordinary method, not a constructor, so the listener stays null until it is called
     * and until then the buttons only cancel the dialog.
     */
    fun CommonTimerDialog(context: Context?, dialogListener: DialogListener?) {
        this.dialogListener = dialogListener
        refreshFlag = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var view: View = layoutInflater.inflate(R.layout.popup_refresh_timer, null)

        // The back key and outside touches cannot close it, so only the two buttons do.
        setCancelable(false)
        setContentView(view)

        var dialog : CommonTimerDialog = this

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            refreshFlag = true
            if ( dialogListener != null ) {
                dialogListener!!.refreshTime()
            }
            dialog.cancel()
        }

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            refreshFlag = true
            if ( dialogListener != null ) {
                dialogListener!!.stopTime()
            }
            dialog.cancel()            
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun getRefreshFlag() : Boolean {
        return refreshFlag
    }

    interface DialogListener{
        fun refreshTime();
        fun stopTime();
    }
}
