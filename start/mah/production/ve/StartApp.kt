/*
 * Launches one activity of the app under Robolectric and reports what it shows. The intent is
 * built from am start style arguments, and media files it names are registered with RealMedia.
 * When no screen is named, the target is resolved within the app. After the screen runs for a
 * while, the visible view tree is printed and a PNG of the window is saved.
 */
package mah.production.ve

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The start command (see README): -Dstart.args as `am start` takes them, -Dstart.png. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // With storage granted, screens that check for it go on as if the user allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An empty property gives no arguments and so a bare intent; values are split on
        // whitespace, so none can contain a space.
        val intent = parse(System.getProperty("start.args", "").trim().split(Regex("\\s+")).filter { it.isNotEmpty() })
        val extras = intent.extras
        // The data file is registered with the data string as the player's source, so a player
        // given that Uri finds it.
        intent.data?.path?.takeIf { File(it).isFile }?.let { RealMedia.register(it, intent.dataString!!) }
        // Only plain String extras naming existing files are registered; lists from --esal are not
        // looked into.
        extras?.keySet()?.mapNotNull { extras.get(it) as? String }.orEmpty().filter { File(it).isFile }.forEach { RealMedia.register(it) }
        if (intent.component == null && intent.action == null) {
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        if (intent.component == null) {
            intent.setPackage(app.packageName)
            // No match within the app's own package ends the run with an error.
            val info = app.packageManager.resolveActivity(intent, 0) ?: error("no activity takes $intent")
            intent.component = ComponentName(app.packageName, info.activityInfo.name)
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Lets background work (video info, frames) reach the screen; the clock runs so frames lay out and draw.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== ${cls.name} ==")
        printViews(root, 0)
        val png = File(System.getProperty("start.png", "target/screenshot.png")).absoluteFile
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        bitmap.setHasAlpha(false) // a TextureView (a player) leaves its area clear: black, as on a screen
        png.parentFile?.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $png")
    }

    /**
     * Each flag takes its values with ++i, and the i++ below steps past the last, so "-e key
     * value" adds a String extra. A flag missing its value throws IndexOutOfBoundsException.
     */
    private fun parse(args: List<String>): Intent {
        val intent = Intent()
        var data: Uri? = null
        var type: String? = null
        var i = 0
        while (i < args.size) {
            when (args[i]) {
                "-n" -> intent.component = ComponentName.unflattenFromString(args[++i])
                "-a" -> intent.action = args[++i]
                "-d" -> data = Uri.parse(args[++i])
                "-t" -> type = args[++i]
                "-e", "--es" -> intent.putExtra(args[++i], args[++i])
                "--esal" -> intent.putStringArrayListExtra(args[++i], ArrayList(args[++i].split(",")))
                "--ez" -> intent.putExtra(args[++i], args[++i].toBoolean())
                "--ei" -> intent.putExtra(args[++i], args[++i].toInt())
                else -> error("unknown argument ${args[i]}")
            }
            i++
        }
        // Data and type are set once, together, because setting either alone clears the other.
        intent.setDataAndType(data, type)
        return intent
    }

    private fun printViews(view: View, depth: Int) {
        // A view that is not visible is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        // An id with no resource entry name throws, which runCatching turns into no name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), depth + 1)
    }
}
