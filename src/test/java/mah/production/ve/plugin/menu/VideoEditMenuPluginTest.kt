/*
 * Checks VideoEditMenuPlugin's tabs on the real layout. Tabs that are not listed are hidden, and
 * setup selects the first shown tab. Clicking another tab selects it alone, and clicking the
 * selected tab clears it. A view that belongs to no tab makes onItemClick throw.
 */
package mah.production.ve.plugin.menu

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import mah.production.ve.R
import mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class VideoEditMenuPluginTest {
    @Test
    fun aTabNotListedIsHiddenAndATapTogglesOneAndClearsTheOthers() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.layout_edit_menu, null)
        val plugin = VideoEditMenuPlugin()
        plugin.setupItems(root, arrayListOf(MenuTab.FRAME, MenuTab.SUBTITLE))
        // Reads items in the plugin's order, which the assertions below take to be dpi, frame,
        // subtitle.
        fun selected() = plugin.items.map { it.selected }

        assertEquals(View.GONE, root.findViewById<View>(R.id.dpi).visibility)
        // Setup opens the first shown tab.
        assertEquals(listOf(false, true, false), selected())
        // Selecting subtitle also clears frame.
        root.findViewById<View>(R.id.subtitle).performClick()
        assertEquals(listOf(false, false, true), selected())
        // Both menus exist at this point: frame was inflated at setup and subtitle on the click,
        // and only the selected one is visible.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(plugin.frameItem.menuView, plugin.subtitleItem.menuView).map { it.visibility })
        // A second tap on the selected tab turns it off, leaving nothing selected.
        root.findViewById<View>(R.id.subtitle).performClick()
        assertEquals(listOf(false, false, false), selected())
        // A view that is no tab's.
        assertThrows(NoSuchElementException::class.java) { plugin.onItemClick.invoke(View(context)) }
    }
}
