/*
 * Hands out the view model factory; the given context is not used.
 */
package mah.production.ve.di

import android.content.Context
import mah.production.ve.ui.home.ViewModelFactory

object Injection {
    /** context is not kept: the productions live in ProDatabase. */
    fun provideViewModelFactory(@Suppress("UNUSED_PARAMETER") context: Context): ViewModelFactory = ViewModelFactory()
}
