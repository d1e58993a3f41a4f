/*
 * Button listener that dismisses the dialog given at construction, whatever button or interface
 * reported the click.
 */
package com.brabenia.mubasher.fragments

import android.app.AlertDialog
import android.content.DialogInterface

internal class AlertDismissListener(
        private val dialog: AlertDialog
) : DialogInterface.OnClickListener {
    override fun onClick(
            dialogInterface: DialogInterface?,
            which: Int
    ) {
        dialog.dismiss()
    }

}
