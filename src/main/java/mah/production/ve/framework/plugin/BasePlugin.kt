/*
 * Holds the screen from onCreate until onDestroy clears it; overrides must call super to keep
 * that.
 */
package mah.production.ve.framework.plugin

import android.app.Activity

/** A part of a screen that follows its lifecycle (BaseVideoActivity calls these). */
open class BasePlugin {
    var activity: Activity? = null

    open fun onCreate(activity: Activity) {
        this.activity = activity
    }

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {
        activity = null
    }
}
