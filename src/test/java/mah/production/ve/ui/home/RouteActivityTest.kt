/*
 * Tests how RouteActivity handles the storage permission and unknown actions. routeIntent calls
 * RouteActivity.startActivity on a bare Activity and takes the intent it recorded, so the tests
 * start the route exactly as callers do.
 */
package mah.production.ve.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.zhihu.matisse.ui.MatisseActivity
import mah.production.ve.ui.edit.VideoEditActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun routeIntent(type: Int): Intent {
        val home = Robolectric.buildActivity(Activity::class.java).get()
        RouteActivity.startActivity(home, type, VideoEditActivity::class.java)
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun deniedStorageClosesWithoutPicker() {
        // No permission is granted here, so setup makes the route ask for write and read storage,
        // in that order.
        val route = Robolectric.buildActivity(RouteActivity::class.java, routeIntent(RouteActivity.ACTION_VIDEO_EDIT)).setup().get()
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(permissions.toList(), shadowOf(route).lastRequestedPermission.requestedPermissions.toList())
        // One denial among the two results is enough for the route to finish.
        route.onRequestPermissionsResult(10, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(route.isFinishing)
        // generateSequence stops at the first null, so this drains every intent started for a
        // result and checks that none opens the Matisse picker.
        val started = generateSequence { shadowOf(route).nextStartedActivityForResult }.map { it.intent.component?.className }
        assertFalse(started.any { it == MatisseActivity::class.java.name })
    }

    @Test
    fun unknownActionThrows() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val error = assertThrows(RuntimeException::class.java) {
            // With storage granted, type 7 reaches the action check, which throws out of setup.
            Robolectric.buildActivity(RouteActivity::class.java, routeIntent(7)).setup()
        }
        assertEquals("not support action", error.message)
    }
}
