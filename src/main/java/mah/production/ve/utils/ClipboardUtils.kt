/*
 * Puts the text on the system clipboard, as both the clip's label and its content, then shows a
 * short toast that quotes the text.
 */
package mah.production.ve.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import mah.production.ve.R

fun copyTextToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    Toast.makeText(context, context.getString(R.string.copied_to_clipboard, text), Toast.LENGTH_SHORT).show()
}
