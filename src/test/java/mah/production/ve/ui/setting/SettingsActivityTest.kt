package mah.production.ve.ui.setting

import android.provider.MediaStore
import android.view.View
import mah.production.ve.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun appreciationSavesTheQrCodeInTheGallery() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.appreciationItem).performClick()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(AppreciationActivity::class.java.name, next.component!!.className)

        val activity = Robolectric.buildActivity(AppreciationActivity::class.java, next).setup().get()
        activity.findViewById<View>(R.id.save).performClick()
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("jj_wx_zanshang.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(activity.getString(R.string.save_qr_code_success), ShadowToast.getTextOfLatestToast())
    }
}
