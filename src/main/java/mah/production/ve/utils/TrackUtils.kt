/*
 * Sends a custom Answers event whose name is value, tagged with viewName as its screen_name
 * attribute.
 */
package mah.production.ve.utils

import android.content.Context

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

object TrackUtils {
    fun trackEvent(context: Context, viewName: String, value : String) {
        Answers.getInstance().logCustom(CustomEvent(value).putCustomAttribute("screen_name", viewName ))
    }
}
