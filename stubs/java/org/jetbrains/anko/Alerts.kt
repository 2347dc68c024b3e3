// Stand-in for Anko's alert builder (not served): alert { ... } wraps Android's AlertDialog.Builder.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    /**
     * Reading message here gives the last value set, while Anko's getter throws.
     */
    var message: CharSequence = ""
        set(value) {
            field = value
            builder.setMessage(value)
        }

    fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    fun positiveButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
