/*
 * Saves a bundled appreciation QR image to the device gallery: the save button hands the drawable
 * to saveImage, which inserts its bitmap through the content resolver, and a toast follows only
 * when a Uri comes back.
 */
package mah.production.ve.ui.setting

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_appreciation.*
import mah.production.ve.framework.BaseActivity
import mah.production.ve.R

class AppreciationActivity : BaseActivity() {
    companion object {
        // 保存图片到相册
        private fun saveImage(context: AppreciationActivity,drawableId: Int,imgName:String):Uri?{
            //首先保存图片
            val drawable = ContextCompat.getDrawable(context.applicationContext, drawableId) as BitmapDrawable
            val bitmap = drawable.bitmap
            val path: String? = MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                imgName, "简剪微信赞赏码"
            )
            // insertImage gives null when the insert fails, and that becomes a null Uri.
            return path?.let(Uri::parse)
        }
    }

    override fun initView() {
        save.setOnClickListener { view ->
            saveImage(this,R.drawable.wx_appreciation,"jj_wx_zanshang.png") ?: return@setOnClickListener
            // The toast runs only once the image is saved.
            val toast = Toast.makeText(this, R.string.save_qr_code_success, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun doOnCreate(savedInstanceState: Bundle?) {
        // The synthetic save property used in initView finds its view in this layout.
        setContentView(R.layout.activity_appreciation)
        initActionBar(R.string.appreciation)
    }


}
