/*
 * Throws SecurityException when the running package name differs from the build's application id;
 * VeApplication.onCreate must have run first.
 */
package mah.production.ve.framework.secure

import mah.production.ve.BuildConfig
import mah.production.ve.VeApplication

object ValidateSign {
    /** A repackaged copy runs under another package name: stop it. */
    @JvmStatic
    fun checkPackageName() {
        val running = VeApplication.instance.packageName
        if (running != BuildConfig.APPLICATION_ID) {
            throw SecurityException("running as $running, not ${BuildConfig.APPLICATION_ID}")
        }
    }
}
