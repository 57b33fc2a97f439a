/*
 * Shows modal alert dialogs. The four short overloads forward to the full one, passing null for
 * any title, button label or callback they lack. The full overload gives the positive button a
 * localized OK label when none is passed. The callback is optional: without one, a button click
 * only dismisses the dialog.
 */
package com.garnodex.mytailor.util

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.garnodex.mytailor.R

object AlertMessage {
    fun showMessage(mContext: Context, message: String?) {
        showMessage(mContext, null, message, null, null, null)
    }

    fun showMessage(mContext: Context, title: String, message: String) {
        showMessage(mContext, title, message, null, null, null)
    }

    fun showMessage(mContext: Context, message: String, positiveButton: String?, negativeButton: String?) {
        showMessage(mContext, null, message, positiveButton, negativeButton, null)
    }

    fun showMessage(mContext: Context, message: String, positiveButton: String?, negativeButton: String?,
                    alertMessageCallback: AlertMessageCallback?) {
        showMessage(mContext, null, message, positiveButton, negativeButton, alertMessageCallback)
    }

    /**
     * Because isCancelable defaults to true, a back press or an outside touch can close the dialog
     * without calling either callback method.
     */
    fun showMessage(mContext: Context, title: String?, message: String?, positiveButton: String?, negativeButton: String?,
                    alertMessageCallback: AlertMessageCallback?, isCancelable: Boolean = true) {
        // Messages that are null, empty or whitespace-only show no dialog at all, so the callback
        // is never invoked for them.
        if (message == null || message.isBlank()) {
            return
        }

        AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message).setPositiveButton(positiveButton
                ?: mContext.getString(R.string.ok), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        alertMessageCallback?.onPositiveButtonClick()
                    }
                }).setNegativeButton(negativeButton, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        alertMessageCallback?.onNegativeButtonClick()
                    }
                })
                .setCancelable(isCancelable)
                .show()
    }
}
