package mah.production.ve

import android.app.Application
import mah.production.ve.repository.db.ProDatabase

class VeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // The screens record every export here.
        ProDatabase.init(this)
    }
}
