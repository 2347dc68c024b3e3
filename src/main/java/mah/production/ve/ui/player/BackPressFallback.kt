package mah.production.ve.ui.player

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The back key's default when a screen's own view doesn't take it: the screen in front closes.
 * VeApplication registers it to learn which screen is in front.
 */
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
        if (resumed.get() === activity) resumed.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
