/*
 * Must be registered as lifecycle callbacks for handle to work. It holds the last resumed activity
 * weakly, so a closed screen can still be collected, and drops it on pause. handle then finishes
 * that activity, or does nothing when none is resumed.
 */
package mah.production.ve.ui.player

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** When no view takes the back key, the screen in front (tracked from VeApplication) closes. */
object BackPressFallback : Application.ActivityLifecycleCallbacks {
    private var resumed = WeakReference<Activity>(null)

    @JvmStatic
    fun handle() {
        resumed.get()?.finish()
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause arriving for an older screen must not clear a newer one.
        if (resumed.get() === activity) resumed.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
