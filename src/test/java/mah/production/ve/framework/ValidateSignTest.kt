package mah.production.ve.framework

import mah.production.ve.framework.secure.ValidateSign
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ValidateSignTest {
    @Test
    fun aForeignPackageFailsTheCheck() {
        ValidateSign.checkPackageName()
        // The running app's package record, as a repackaged copy would have it.
        val apk = ReflectionHelpers.getField<Any>(RuntimeEnvironment.getApplication().baseContext, "mPackageInfo")
        ReflectionHelpers.setField(apk, "mPackageName", "com.example.copy")
        assertThrows(SecurityException::class.java) { ValidateSign.checkPackageName() }
    }
}
