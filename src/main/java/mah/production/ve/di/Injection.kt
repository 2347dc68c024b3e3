package mah.production.ve.di

import android.content.Context
import mah.production.ve.ui.home.ViewModelFactory

/** Hands the screens what they are built with. */
object Injection {
    /** The productions live in ProDatabase, which the application has opened; context is not kept. */
    fun provideViewModelFactory(@Suppress("UNUSED_PARAMETER") context: Context): ViewModelFactory = ViewModelFactory()
}
