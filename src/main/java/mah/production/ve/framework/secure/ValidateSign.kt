package mah.production.ve.framework.secure

import mah.production.ve.BuildConfig
import mah.production.ve.VeApplication

object ValidateSign {
    /**
     * Stops the app when it runs under another package name than its own, as a repackaged copy
     * does: throws SecurityException.
     */
    @JvmStatic
    fun checkPackageName() {
        val running = VeApplication.instance.packageName
        if (running != BuildConfig.APPLICATION_ID) {
            throw SecurityException("running as $running, not ${BuildConfig.APPLICATION_ID}")
        }
    }
}
