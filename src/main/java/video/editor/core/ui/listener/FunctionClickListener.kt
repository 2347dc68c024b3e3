package video.editor.core.ui.listener

import android.view.View

/** A click listener made from a function of the clicked view. */
class FunctionClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = onClick.invoke(v)
}
