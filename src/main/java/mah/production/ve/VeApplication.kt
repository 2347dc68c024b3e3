/*
 * Sets up the process: it records itself as instance, prepares the production database and
 * registers BackPressFallback for every activity's lifecycle.
 */
package mah.production.ve

import android.app.Application
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.ui.player.BackPressFallback

class VeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first, so code run later can read instance; reading it before this throws.
        instance = this
        ProDatabase.init(this)
        registerActivityLifecycleCallbacks(BackPressFallback)
    }

    companion object {
        /** The running application, for code that has no context (ValidateSign). */
        lateinit var instance: VeApplication
            private set
    }
}
