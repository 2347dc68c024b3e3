/*
 * Returns a new MainViewModel for MainViewModel or any class it can be assigned to; any other
 * class fails the require with IllegalArgumentException.
 */
package mah.production.ve.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(MainViewModel::class.java)) { "unknown view model $modelClass" }
        @Suppress("UNCHECKED_CAST")
        return MainViewModel() as T
    }
}
