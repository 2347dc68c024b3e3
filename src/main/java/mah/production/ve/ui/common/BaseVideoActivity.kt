/*
 * Plugins from initPlugins are created in onCreate and get every later lifecycle call. Closing the
 * screen also stops a running export and closes its dialog.
 */
package mah.production.ve.ui.common

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import io.reactivex.disposables.Disposable
import mah.production.ve.R
import mah.production.ve.framework.BaseActivity
import mah.production.ve.framework.plugin.BasePlugin
import mah.production.ve.repository.db.ProDatabase
import mah.production.ve.repository.db.Production
import java.io.File

/** An editing screen: where exportVideo is overridden, the toolbar's export calls it; exportSuccess offers to keep or delete it. */
abstract class BaseVideoActivity : BaseActivity() {
    private val plugins = ArrayList<BasePlugin>()

    @JvmField
    var exportVideoDialog: ExportVideoDialog? = null

    /** The running export, stopped when the screen closes. */
    var exportDisposable: Disposable? = null

    /** The last export, set by exportSuccess. */
    @JvmField
    var production: Production? = null

    open fun initPlugins(): List<BasePlugin> = emptyList()

    override fun doOnCreate(savedInstanceState: Bundle?) {
        // A subclass that overrides doOnCreate must call this, or no plugin is created or gets
        // later calls.
        plugins.addAll(initPlugins())
        plugins.forEach { it.onCreate(this) }
    }

    override fun onResume() {
        super.onResume()
        plugins.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        plugins.forEach { it.onPause() }
    }

    override fun onDestroy() {
        super.onDestroy()
        plugins.forEach { it.onDestroy() }
        exportDisposable?.dispose()
        exportVideoDialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // getMethod finds the public exportVideo of the runtime class. Its declaring class differs
        // from this one only when a subclass overrides it, and only then does the export item
        // appear.
        if (javaClass.getMethod("exportVideo").declaringClass != BaseVideoActivity::class.java) menuInflater.inflate(R.menu.menu_export, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.export) {
            exportVideo()
            return true
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item)
    }

    open fun exportVideo() {}

    open fun exportSuccess(production: Production) {
        this.production = production
        // The dialog cannot be cancelled, so the user must choose. OK closes the progress dialog
        // and the screen; Delete removes the file and keeps the screen open.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.export_video_success_hint) + "\n" + production.path)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                exportVideoDialog?.dismiss()
                finish()
            }
            .setNegativeButton(R.string.delete) { _, _ -> deleteProduction() }
            .show()
    }

    open fun deleteProduction() {
        exportVideoDialog?.dismiss()
        production?.let {
            File(it.path).delete()
            ProDatabase.deletePro(it)
            Toast.makeText(this, R.string.production_deleted, Toast.LENGTH_SHORT).show()
        }
        // Cleared, so a second call finds nothing to delete.
        production = null
    }
}
