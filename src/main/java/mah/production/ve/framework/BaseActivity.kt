/*
 * A base screen that splits onCreate into four hooks run in a fixed order, and adds a permission
 * check and toolbar setup.
 */
package mah.production.ve.framework

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import mah.production.ve.R

abstract class BaseActivity : AppCompatActivity() {
    /**
     * The runtime class's name, so each subclass logs under its own name.
     */
    @JvmField
    val tag: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // doOnCreate runs first, so a layout set there exists when initView looks up views.
        doOnCreate(savedInstanceState)
        initView()
        initObserver()
        initLoad()
    }

    open fun doOnCreate(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initObserver() {}

    open fun initLoad() {}

    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /** Uses the layout's R.id.toolbar as the action bar, with the title and an up arrow. */
    fun initActionBar(@StringRes titleRes: Int) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(titleRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts as the back key.
        onBackPressed()
        return true
    }
}
