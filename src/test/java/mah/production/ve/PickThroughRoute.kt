/*
 * Walks through the route round trip under Robolectric. It launches RouteActivity from a plain
 * activity, builds that screen from the intent it started, checks that the next launch is the
 * Matisse picker, and injects the picker's result with the given paths. It then returns whatever
 * RouteActivity started last. The picker itself never runs.
 */
package mah.production.ve

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import mah.production.ve.ui.home.RouteActivity
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/**
 * As a home screen entry does: RouteActivity opens the picker, the picker answers with paths, and
 * this returns the intent RouteActivity then starts.
 */
fun pickThroughRoute(paths: List<String>, type: Int = RouteActivity.ACTION_VIDEO_EDIT, target: Class<*>? = null, bundle: Bundle? = null): Intent {
    val app = RuntimeEnvironment.getApplication()
    // Permissions are granted before RouteActivity is built, and the very next launch is expected
    // to be the picker.
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    RouteActivity.startActivity(Robolectric.setupActivity(Activity::class.java), type, target, bundle)
    // nextStartedActivity removes each launch from the queue, so the calls here take the route,
    // then the picker, then the target, in that order.
    val route = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    val picker = shadowOf(app).nextStartedActivity
    assertEquals(MatisseActivity::class.java.name, picker.component!!.className)
    shadowOf(route).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, ArrayList(paths)))
    // RouteActivity has to finish once it has passed the selection on.
    assertTrue(route.isFinishing)
    return shadowOf(app).nextStartedActivity
}
